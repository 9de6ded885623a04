/*
 * Declares two Dagger modules keyed by VerifyViewModel's class. BindsModule puts the model into a
 * map of ViewModel bindings, and KeyModule maps the same class key to true in a map of booleans,
 * so the key appears in both maps.
 */
package com.valratro.music.modules.creator.musician.verify;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class VerifyViewModel_HiltModules {
  private VerifyViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(VerifyViewModel.class)
    public abstract ViewModel binds(VerifyViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(VerifyViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
