/*
 * Builds SongListViewModel instances for Dagger. get() creates one through newInstance() and then
 * sets apiService via SongListViewModel_MembersInjector.injectApiService. The value is fetched
 * from the provider on every call.
 */
package com.valratro.music.modules.songlist;

import com.valratro.music.net.MusicApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SongListViewModel_Factory implements Factory<SongListViewModel> {
  private final Provider<MusicApiService> apiServiceProvider;

  private SongListViewModel_Factory(Provider<MusicApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public SongListViewModel get() {
    SongListViewModel instance = newInstance();
    // The write goes through this package's own injector, which assigns the field directly. The
    // singer factory instead routes it through the base view model injector.
    SongListViewModel_MembersInjector.injectApiService(instance, apiServiceProvider.get());
    return instance;
  }

  public static SongListViewModel_Factory create(Provider<MusicApiService> apiServiceProvider) {
    return new SongListViewModel_Factory(apiServiceProvider);
  }

  public static SongListViewModel newInstance() {
    return new SongListViewModel();
  }
}
