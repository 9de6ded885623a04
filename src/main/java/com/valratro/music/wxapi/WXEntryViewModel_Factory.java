/*
 * Builds WXEntryViewModel instances for the dependency graph. get creates the view model with its
 * no-argument constructor. It then fills the ThirdPartyService and MusicApiService fields through
 * the static setters of WXEntryViewModel_MembersInjector, asking each provider again on every
 * call.
 */
package com.valratro.music.wxapi;

import com.valratro.music.net.MusicApiService;
import com.valratro.music.net.ThirdPartyService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class WXEntryViewModel_Factory implements Factory<WXEntryViewModel> {
  private final Provider<ThirdPartyService> apiServiceProvider;

  private final Provider<MusicApiService> musicAppiServiceProvider;

  private WXEntryViewModel_Factory(Provider<ThirdPartyService> apiServiceProvider,
      Provider<MusicApiService> musicAppiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.musicAppiServiceProvider = musicAppiServiceProvider;
  }

  @Override
  public WXEntryViewModel get() {
    // Construction must come first because the services are assigned as fields rather than passed
    // to the constructor. Until the two lines below run, both fields are unset.
    WXEntryViewModel instance = newInstance();
    WXEntryViewModel_MembersInjector.injectApiService(instance, apiServiceProvider.get());
    WXEntryViewModel_MembersInjector.injectMusicAppiService(instance, musicAppiServiceProvider.get());
    return instance;
  }

  public static WXEntryViewModel_Factory create(Provider<ThirdPartyService> apiServiceProvider,
      Provider<MusicApiService> musicAppiServiceProvider) {
    return new WXEntryViewModel_Factory(apiServiceProvider, musicAppiServiceProvider);
  }

  public static WXEntryViewModel newInstance() {
    return new WXEntryViewModel();
  }
}
