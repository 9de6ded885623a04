/*
 * Registers ClassificationViewModel in two maps under one lazy class key. KeyModule contributes
 * the constant true, and BindsModule contributes the injected view model typed as ViewModel, so
 * the two maps line up entry for entry for this type.
 */
package com.valratro.music.modules.classification;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ClassificationViewModel_HiltModules {
  private ClassificationViewModel_HiltModules() {}

  @Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(ClassificationViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(ClassificationViewModel.class)
    public abstract ViewModel binds(ClassificationViewModel vm);
  }
}
