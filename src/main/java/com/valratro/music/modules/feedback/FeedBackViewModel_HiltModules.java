/*
 * Registers FeedBackViewModel in two maps keyed by its class. BindsModule contributes the view
 * model itself as a ViewModel. KeyModule contributes the constant true under the same key, so the
 * key set records which classes have an entry without creating one.
 */
package com.valratro.music.modules.feedback;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class FeedBackViewModel_HiltModules {
  private FeedBackViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(FeedBackViewModel.class)
    public abstract ViewModel binds(FeedBackViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(FeedBackViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
