/*
 * Fills the two service fields of an existing WXEntryViewModel from providers. create wraps a
 * ThirdPartyService provider and a MusicApiService provider. On every call, injectMembers fetches
 * a value from each provider and passes it to the matching static setter. WXEntryViewModel_Factory
 * also calls these setters directly, without creating an injector.
 */
package com.valratro.music.wxapi;

import com.valratro.music.net.MusicApiService;
import com.valratro.music.net.ThirdPartyService;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class WXEntryViewModel_MembersInjector implements MembersInjector<WXEntryViewModel> {
  private final Provider<ThirdPartyService> apiServiceProvider;

  private final Provider<MusicApiService> musicAppiServiceProvider;

  private WXEntryViewModel_MembersInjector(Provider<ThirdPartyService> apiServiceProvider,
      Provider<MusicApiService> musicAppiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.musicAppiServiceProvider = musicAppiServiceProvider;
  }

  @Override
  public void injectMembers(WXEntryViewModel instance) {
    // ThirdPartyService is assigned before MusicApiService, and each provider is queried exactly
    // once per call.
    injectApiService(instance, apiServiceProvider.get());
    injectMusicAppiService(instance, musicAppiServiceProvider.get());
  }

  public static MembersInjector<WXEntryViewModel> create(
      Provider<ThirdPartyService> apiServiceProvider,
      Provider<MusicApiService> musicAppiServiceProvider) {
    return new WXEntryViewModel_MembersInjector(apiServiceProvider, musicAppiServiceProvider);
  }

  public static void injectApiService(WXEntryViewModel instance, ThirdPartyService apiService) {
    // Plain field write with no null check, so a null service is stored as given.
    instance.apiService = apiService;
  }

  public static void injectMusicAppiService(WXEntryViewModel instance,
      MusicApiService musicAppiService) {
    instance.musicAppiService = musicAppiService;
  }
}
