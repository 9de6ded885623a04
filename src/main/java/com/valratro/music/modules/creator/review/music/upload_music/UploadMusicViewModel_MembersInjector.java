/*
 * Fills apiService on an existing UploadMusicViewModel, taking one value from the provider per
 * injectMembers call. UploadMusicViewModel_Factory also uses the static setter after construction.
 */
package com.valratro.music.modules.creator.review.music.upload_music;

import com.valratro.music.net.MusicApiService;

import dagger.MembersInjector;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class UploadMusicViewModel_MembersInjector implements MembersInjector<UploadMusicViewModel> {
  private final Provider<MusicApiService> apiServiceProvider;

  private UploadMusicViewModel_MembersInjector(Provider<MusicApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public void injectMembers(UploadMusicViewModel instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  public static MembersInjector<UploadMusicViewModel> create(
      Provider<MusicApiService> apiServiceProvider) {
    return new UploadMusicViewModel_MembersInjector(apiServiceProvider);
  }

  // Assigns the value as given without checks, so apiService must be reachable from this package,
  // and a null from the provider would be stored as is.
  public static void injectApiService(UploadMusicViewModel instance,
      MusicApiService apiService) {
    instance.apiService = apiService;
  }
}
