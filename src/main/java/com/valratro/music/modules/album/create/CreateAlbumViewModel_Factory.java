/*
 * Builds CreateAlbumViewModel with its no-argument constructor, then fills apiService through
 * CreateAlbumViewModel_MembersInjector.injectApiService, so the instance returned by get() has the
 * field set.
 */
package com.valratro.music.modules.album.create;

import com.valratro.music.net.MusicApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CreateAlbumViewModel_Factory implements Factory<CreateAlbumViewModel> {
  private final Provider<MusicApiService> apiServiceProvider;

  private CreateAlbumViewModel_Factory(Provider<MusicApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public CreateAlbumViewModel get() {
    CreateAlbumViewModel instance = newInstance();
    CreateAlbumViewModel_MembersInjector.injectApiService(instance, apiServiceProvider.get());
    return instance;
  }

  public static CreateAlbumViewModel_Factory create(
      Provider<MusicApiService> apiServiceProvider) {
    return new CreateAlbumViewModel_Factory(apiServiceProvider);
  }

  /**
   * Returns an instance whose apiService is still unset; a caller using this directly has to
   * inject the service itself.
   */
  public static CreateAlbumViewModel newInstance() {
    return new CreateAlbumViewModel();
  }
}
