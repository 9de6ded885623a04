/*
 * Registers WXEntryViewModel in two maps keyed by its class. BindsModule binds the instance as a
 * ViewModel. KeyModule adds a true entry under the same class key.
 */
package com.valratro.music.wxapi;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class WXEntryViewModel_HiltModules {
  private WXEntryViewModel_HiltModules() {}

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(WXEntryViewModel.class)
    public abstract ViewModel binds(WXEntryViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(WXEntryViewModel.class)
    public static boolean provide() {
      // Constant result: every call yields true for this class key.
      return true;
    }
  }
}
