package com.valratro.music.modules.album;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Wraps the @Binds @IntoMap and @Provides @IntoMap bindings keyed by
 * @LazyClassKey(AlbumViewModel.class).
 */
public final class AlbumViewModel_HiltModules {
  private AlbumViewModel_HiltModules() {
  }

  /**
   * Provides the map key entry for AlbumViewModel.
   */
  @dagger.Module
  public final static class KeyModule {
    private KeyModule() {
    }

    /**
     * Always returns true; only the presence of the key matters, not the value.
     */
    @Provides
    @IntoMap
    @LazyClassKey(AlbumViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  /**
   * Binds AlbumViewModel into the ViewModel map.
   */
  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Maps AlbumViewModel under its class key as a plain ViewModel, so lookups by class resolve to
     * this type.
     */
    @Binds
    @IntoMap
    @LazyClassKey(AlbumViewModel.class)
    public abstract ViewModel binds(AlbumViewModel vm);
  }
}
