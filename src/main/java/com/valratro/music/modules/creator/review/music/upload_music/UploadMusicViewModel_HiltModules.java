/*
 * Exposes UploadMusicViewModel to Dagger's map multibindings, keyed lazily by its class.
 * BindsModule adds the model as a ViewModel entry, and KeyModule adds a true entry under the same
 * key.
 */
package com.valratro.music.modules.creator.review.music.upload_music;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class UploadMusicViewModel_HiltModules {
  private UploadMusicViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(UploadMusicViewModel.class)
    public abstract ViewModel binds(UploadMusicViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(UploadMusicViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
