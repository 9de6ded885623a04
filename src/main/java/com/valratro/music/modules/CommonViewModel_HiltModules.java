package com.valratro.music.modules;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Wraps the @Binds @IntoMap and @Provides @IntoMap bindings keyed by
 * @LazyClassKey(CommonViewModel.class).
 */
public final class CommonViewModel_HiltModules {
  private CommonViewModel_HiltModules() {
  }

  /**
   * Provides the map key entry for CommonViewModel.
   */
  @dagger.Module
  public final static class KeyModule {
    private KeyModule() {
    }

    /**
     * The boolean value carries no meaning; the entry exists only so the class key appears in the
     * key set.
     */
    @Provides
    @IntoMap
    @LazyClassKey(CommonViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  /**
   * Binds CommonViewModel into the ViewModel map.
   */
  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Without this binding the ViewModel map would have no entry for CommonViewModel and it could
     * not be created by class key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(CommonViewModel.class)
    public abstract ViewModel binds(CommonViewModel vm);
  }
}
