/*
 * Registers MinorModeViewModel in two Hilt maps under a lazy class key. KeyModule contributes a
 * true entry, and BindsModule maps the same key to the instance typed as ViewModel. The private
 * constructors keep these module holders from being instantiated.
 */
package com.valratro.music.minor.ui;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MinorModeViewModel_HiltModules {
  private MinorModeViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MinorModeViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MinorModeViewModel.class)
    public abstract ViewModel binds(MinorModeViewModel vm);
  }
}
