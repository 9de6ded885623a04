/*
 * Adds two map entries under the same lazy class key for CancelViewModel. KeyModule puts the
 * constant true into one map, and BindsModule puts the view model itself, typed as ViewModel, into
 * another. The private constructors stop these holder classes from being instantiated.
 */
package com.valratro.music.modules.cancel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CancelViewModel_HiltModules {
  private CancelViewModel_HiltModules() {}

  @Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(CancelViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(CancelViewModel.class)
    public abstract ViewModel binds(CancelViewModel vm);
  }
}
