package com.valratro.music.modules.album.create;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Wraps the @Binds @IntoMap and @Provides @IntoMap bindings keyed by
 * @LazyClassKey(CreateAlbumViewModel.class).
 */
public final class CreateAlbumViewModel_HiltModules {
  private CreateAlbumViewModel_HiltModules() {
  }

  /**
   * Provides the map key entry for CreateAlbumViewModel.
   */
  @dagger.Module
  public final static class KeyModule {
    private KeyModule() {
    }

    /**
     * The key module only marks CreateAlbumViewModel as present; the true value is never read for
     * meaning.
     */
    @Provides
    @IntoMap
    @LazyClassKey(CreateAlbumViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  /**
   * Binds CreateAlbumViewModel into the ViewModel map.
   */
  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Registering under the class key is what allows CreateAlbumViewModel to be found and created
     * from the ViewModel map.
     */
    @Binds
    @IntoMap
    @LazyClassKey(CreateAlbumViewModel.class)
    public abstract ViewModel binds(CreateAlbumViewModel vm);
  }
}
