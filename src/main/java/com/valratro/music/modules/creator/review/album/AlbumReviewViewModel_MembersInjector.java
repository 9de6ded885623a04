/*
 * Sets apiService on an already built AlbumReviewViewModel. Each injectMembers call asks the held
 * provider once and assigns the result through the static setter.
 */
package com.valratro.music.modules.creator.review.album;

import com.valratro.music.net.MusicApiService;

import dagger.MembersInjector;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AlbumReviewViewModel_MembersInjector implements MembersInjector<AlbumReviewViewModel> {
  private final Provider<MusicApiService> apiServiceProvider;

  private AlbumReviewViewModel_MembersInjector(Provider<MusicApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public void injectMembers(AlbumReviewViewModel instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  public static MembersInjector<AlbumReviewViewModel> create(
      Provider<MusicApiService> apiServiceProvider) {
    return new AlbumReviewViewModel_MembersInjector(apiServiceProvider);
  }

  // Writes the field directly, so it must stay non-private and reachable from this package.
  // Renaming the field means changing this setter and the factory's call to it.
  public static void injectApiService(AlbumReviewViewModel instance,
      MusicApiService apiService) {
    instance.apiService = apiService;
  }
}
