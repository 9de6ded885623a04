/*
 * Builds VerifyViewModel instances for Dagger. get() creates the model with its no-argument
 * constructor, then fills its two service fields from the held providers through the members
 * injector's static setters. Each get() call returns a new model and asks both providers again, so
 * whether the services are shared depends on how those providers are scoped.
 */
package com.valratro.music.modules.creator.musician.verify;

import com.valratro.music.net.MusicApiService;
import com.valratro.music.net.ThirdPartyService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class VerifyViewModel_Factory implements Factory<VerifyViewModel> {
  private final Provider<MusicApiService> apiServiceProvider;

  private final Provider<ThirdPartyService> thirdPartyServiceProvider;

  private VerifyViewModel_Factory(Provider<MusicApiService> apiServiceProvider,
      Provider<ThirdPartyService> thirdPartyServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.thirdPartyServiceProvider = thirdPartyServiceProvider;
  }

  @Override
  public VerifyViewModel get() {
    // The model is constructed before injection, so its constructor runs before this factory has
    // assigned apiService or thirdPartyService.
    VerifyViewModel instance = newInstance();
    VerifyViewModel_MembersInjector.injectApiService(instance, apiServiceProvider.get());
    VerifyViewModel_MembersInjector.injectThirdPartyService(instance, thirdPartyServiceProvider.get());
    return instance;
  }

  public static VerifyViewModel_Factory create(Provider<MusicApiService> apiServiceProvider,
      Provider<ThirdPartyService> thirdPartyServiceProvider) {
    return new VerifyViewModel_Factory(apiServiceProvider, thirdPartyServiceProvider);
  }

  public static VerifyViewModel newInstance() {
    return new VerifyViewModel();
  }
}
