/*
 * Registers MinorContentViewModel in two Hilt multibinding maps, both under a lazy class key.
 * KeyModule adds a true entry that marks the class as present, and BindsModule maps the same key
 * to the instance typed as ViewModel. The private constructors prevent anyone from instantiating
 * these holders.
 */
package com.valratro.music.minor.ui;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MinorContentViewModel_HiltModules {
  private MinorContentViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MinorContentViewModel.class)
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
    @LazyClassKey(MinorContentViewModel.class)
    public abstract ViewModel binds(MinorContentViewModel vm);
  }
}
