/*
 * Sets the API service on an AlbumViewModel that already exists: create() stores the provider, and
 * each injectMembers() call fetches a service and hands it to
 * BaseViewModel_MembersInjector.injectApiService. This is the same step
 * AlbumViewModel_Factory.get() performs after construction.
 */
package com.valratro.music.modules.album;

import com.valratro.music.base.BaseViewModel_MembersInjector;
import com.valratro.music.net.MusicApiService;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class AlbumViewModel_MembersInjector implements MembersInjector<AlbumViewModel> {
  private final Provider<MusicApiService> apiServiceProvider;

  private AlbumViewModel_MembersInjector(Provider<MusicApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public void injectMembers(AlbumViewModel instance) {
    BaseViewModel_MembersInjector.injectApiService(instance, apiServiceProvider.get());
  }

  public static MembersInjector<AlbumViewModel> create(
      Provider<MusicApiService> apiServiceProvider) {
    return new AlbumViewModel_MembersInjector(apiServiceProvider);
  }
}
