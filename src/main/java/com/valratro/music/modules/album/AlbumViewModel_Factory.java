/*
 * Creates AlbumViewModel with its no-argument constructor and then sets its API service by field
 * injection, not constructor injection. get() calls newInstance() first and injects afterwards, so
 * the instance it returns already has the service set.
 */
package com.valratro.music.modules.album;

import com.valratro.music.base.BaseViewModel_MembersInjector;
import com.valratro.music.net.MusicApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AlbumViewModel_Factory implements Factory<AlbumViewModel> {
  private final Provider<MusicApiService> apiServiceProvider;

  private AlbumViewModel_Factory(Provider<MusicApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public AlbumViewModel get() {
    AlbumViewModel instance = newInstance();
    // A MusicApiService is requested from the provider on every get() call, and the assignment is
    // delegated to BaseViewModel_MembersInjector.
    BaseViewModel_MembersInjector.injectApiService(instance, apiServiceProvider.get());
    return instance;
  }

  public static AlbumViewModel_Factory create(
      Provider<MusicApiService> apiServiceProvider) {
    return new AlbumViewModel_Factory(apiServiceProvider);
  }

  public static AlbumViewModel newInstance() {
    return new AlbumViewModel();
  }
}
