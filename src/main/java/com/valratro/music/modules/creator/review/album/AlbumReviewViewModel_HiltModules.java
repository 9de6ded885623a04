/*
 * Registers AlbumReviewViewModel with Dagger under its class as a lazy map key. BindsModule binds
 * the model into a map of ViewModel, and KeyModule maps the same key to true in a boolean map.
 */
package com.valratro.music.modules.creator.review.album;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AlbumReviewViewModel_HiltModules {
  private AlbumReviewViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AlbumReviewViewModel.class)
    public abstract ViewModel binds(AlbumReviewViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AlbumReviewViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
