/*
 * Registers SingerViewModel in Hilt's view model multibinding maps under a lazy class key.
 * BindsModule binds the concrete class as a ViewModel map entry. KeyModule adds a boolean entry
 * under the same key, so both maps list the class.
 */
package com.valratro.music.modules.singer;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SingerViewModel_HiltModules {
  private SingerViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SingerViewModel.class)
    public abstract ViewModel binds(SingerViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SingerViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
