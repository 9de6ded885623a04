/*
 * Builds VipViewModel instances for Dagger from two providers. get() creates the view model with
 * newInstance() and then sets the API service and the third-party service through
 * VipViewModel_MembersInjector. Each get() fetches a fresh value from each provider.
 */
package com.valratro.music.modules.vip;

import com.valratro.music.net.MusicApiService;
import com.valratro.music.net.ThirdPartyService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class VipViewModel_Factory implements Factory<VipViewModel> {
  private final Provider<MusicApiService> apiServiceProvider;

  private final Provider<ThirdPartyService> thirdPartyServiceProvider;

  private VipViewModel_Factory(Provider<MusicApiService> apiServiceProvider,
      Provider<ThirdPartyService> thirdPartyServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.thirdPartyServiceProvider = thirdPartyServiceProvider;
  }

  @Override
  public VipViewModel get() {
    VipViewModel instance = newInstance();
    // The API service is set before the third-party service. If the second provider throws, get()
    // propagates the exception and the partly filled instance is never returned.
    VipViewModel_MembersInjector.injectApiService(instance, apiServiceProvider.get());
    VipViewModel_MembersInjector.injectThirdPartyService(instance, thirdPartyServiceProvider.get());
    return instance;
  }

  public static VipViewModel_Factory create(Provider<MusicApiService> apiServiceProvider,
      Provider<ThirdPartyService> thirdPartyServiceProvider) {
    return new VipViewModel_Factory(apiServiceProvider, thirdPartyServiceProvider);
  }

  public static VipViewModel newInstance() {
    return new VipViewModel();
  }
}
