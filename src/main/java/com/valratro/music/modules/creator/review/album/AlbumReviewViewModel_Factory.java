/*
 * Produces AlbumReviewViewModel for Dagger by constructing it with no arguments and then setting
 * apiService from the held provider through the members injector. Every get() call creates a new
 * model and does a new provider lookup.
 */
package com.valratro.music.modules.creator.review.album;

import com.valratro.music.net.MusicApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AlbumReviewViewModel_Factory implements Factory<AlbumReviewViewModel> {
  private final Provider<MusicApiService> apiServiceProvider;

  private AlbumReviewViewModel_Factory(Provider<MusicApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public AlbumReviewViewModel get() {
    // Construction comes before injection, so the constructor runs before apiService is assigned.
    AlbumReviewViewModel instance = newInstance();
    AlbumReviewViewModel_MembersInjector.injectApiService(instance, apiServiceProvider.get());
    return instance;
  }

  public static AlbumReviewViewModel_Factory create(
      Provider<MusicApiService> apiServiceProvider) {
    return new AlbumReviewViewModel_Factory(apiServiceProvider);
  }

  public static AlbumReviewViewModel newInstance() {
    return new AlbumReviewViewModel();
  }
}
