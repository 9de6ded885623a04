/*
 * Builds SingerViewModel instances for Dagger. get() creates a bare view model through
 * newInstance() and then sets its API service through BaseViewModel_MembersInjector. The service
 * comes from a provider call made on every get().
 */
package com.valratro.music.modules.singer;

import com.valratro.music.base.BaseViewModel_MembersInjector;
import com.valratro.music.net.MusicApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SingerViewModel_Factory implements Factory<SingerViewModel> {
  private final Provider<MusicApiService> apiServiceProvider;

  private SingerViewModel_Factory(Provider<MusicApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public SingerViewModel get() {
    SingerViewModel instance = newInstance();
    // The service is set only after construction, so the constructor cannot use apiService.
    BaseViewModel_MembersInjector.injectApiService(instance, apiServiceProvider.get());
    return instance;
  }

  public static SingerViewModel_Factory create(Provider<MusicApiService> apiServiceProvider) {
    return new SingerViewModel_Factory(apiServiceProvider);
  }

  public static SingerViewModel newInstance() {
    return new SingerViewModel();
  }
}
