/*
 * Fills the API service of an existing SongListViewModel. injectMembers() takes one value from the
 * provider and passes it to the static injectApiService, which the factory also calls right after
 * construction.
 */
package com.valratro.music.modules.songlist;

import com.valratro.music.net.MusicApiService;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class SongListViewModel_MembersInjector implements MembersInjector<SongListViewModel> {
  private final Provider<MusicApiService> apiServiceProvider;

  private SongListViewModel_MembersInjector(Provider<MusicApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public void injectMembers(SongListViewModel instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  public static MembersInjector<SongListViewModel> create(
      Provider<MusicApiService> apiServiceProvider) {
    return new SongListViewModel_MembersInjector(apiServiceProvider);
  }

  public static void injectApiService(SongListViewModel instance, MusicApiService apiService) {
    // This is a plain field write, so a null service is stored as is and any earlier value is
    // overwritten.
    instance.apiService = apiService;
  }
}
