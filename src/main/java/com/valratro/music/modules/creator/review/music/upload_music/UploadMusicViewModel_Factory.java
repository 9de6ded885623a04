/*
 * Creates UploadMusicViewModel objects for Dagger. Each get() constructs a new model with no
 * arguments, then assigns apiService from the provider through
 * UploadMusicViewModel_MembersInjector. Whether the service is shared across models is decided by
 * the provider, not here.
 */
package com.valratro.music.modules.creator.review.music.upload_music;

import com.valratro.music.net.MusicApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class UploadMusicViewModel_Factory implements Factory<UploadMusicViewModel> {
  private final Provider<MusicApiService> apiServiceProvider;

  private UploadMusicViewModel_Factory(Provider<MusicApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public UploadMusicViewModel get() {
    // Constructing first means the model's constructor runs before apiService is assigned.
    UploadMusicViewModel instance = newInstance();
    UploadMusicViewModel_MembersInjector.injectApiService(instance, apiServiceProvider.get());
    return instance;
  }

  public static UploadMusicViewModel_Factory create(
      Provider<MusicApiService> apiServiceProvider) {
    return new UploadMusicViewModel_Factory(apiServiceProvider);
  }

  public static UploadMusicViewModel newInstance() {
    return new UploadMusicViewModel();
  }
}
