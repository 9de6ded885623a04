/*
 * Puts CollectionViewModel into two maps keyed by the same lazy class key. KeyModule's entry is
 * the constant true, and BindsModule's entry is the injected view model typed as ViewModel. The
 * private constructors stop these holder classes from being instantiated.
 */
package com.valratro.music.modules.collection;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CollectionViewModel_HiltModules {
  private CollectionViewModel_HiltModules() {}

  @Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(CollectionViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(CollectionViewModel.class)
    public abstract ViewModel binds(CollectionViewModel vm);
  }
}
