/*
 * Assigns the API service to an existing CreateAlbumViewModel. injectMembers() fetches a service
 * from the stored provider on each call and forwards it to the static injectApiService(), which
 * CreateAlbumViewModel_Factory.get() also calls right after construction.
 */
package com.valratro.music.modules.album.create;

import com.valratro.music.net.MusicApiService;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class CreateAlbumViewModel_MembersInjector implements MembersInjector<CreateAlbumViewModel> {
  private final Provider<MusicApiService> apiServiceProvider;

  private CreateAlbumViewModel_MembersInjector(Provider<MusicApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public void injectMembers(CreateAlbumViewModel instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  public static MembersInjector<CreateAlbumViewModel> create(
      Provider<MusicApiService> apiServiceProvider) {
    return new CreateAlbumViewModel_MembersInjector(apiServiceProvider);
  }

  public static void injectApiService(CreateAlbumViewModel instance,
      MusicApiService apiService) {
    // Assigns the field with no check, so a null service is stored unchanged and a later call
    // overwrites the earlier value.
    instance.apiService = apiService;
  }
}
