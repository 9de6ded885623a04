/*
 * Registers SubmitProfileViewModel under one lazy class key in two maps. KeyModule supplies the
 * constant true, and BindsModule supplies the injected view model typed as ViewModel, so each map
 * holds one entry for this type.
 */
package com.valratro.music.modules.creator.musician;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SubmitProfileViewModel_HiltModules {
  private SubmitProfileViewModel_HiltModules() {}

  @Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(SubmitProfileViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(SubmitProfileViewModel.class)
    public abstract ViewModel binds(SubmitProfileViewModel vm);
  }
}
