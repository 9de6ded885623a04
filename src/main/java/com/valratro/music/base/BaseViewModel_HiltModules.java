/*
 * Registers BaseViewModel in two class-keyed multibinding maps: BindsModule puts the instance
 * itself into a ViewModel map, and KeyModule puts the constant true under the same key.
 */
package com.valratro.music.base;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BaseViewModel_HiltModules {
  /**
   * The private constructor keeps this holder of the two nested modules from being instantiated.
   */
  private BaseViewModel_HiltModules() {}

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(BaseViewModel.class)
    public abstract ViewModel binds(BaseViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(BaseViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
