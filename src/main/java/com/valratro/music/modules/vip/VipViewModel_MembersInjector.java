/*
 * Fills both service fields of an existing VipViewModel. injectMembers() takes one value from each
 * provider and passes them to the static setters. VipViewModel_Factory calls the same setters
 * after construction, so both paths write the fields the same way.
 */
package com.valratro.music.modules.vip;

import com.valratro.music.net.MusicApiService;
import com.valratro.music.net.ThirdPartyService;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class VipViewModel_MembersInjector implements MembersInjector<VipViewModel> {
  private final Provider<MusicApiService> apiServiceProvider;

  private final Provider<ThirdPartyService> thirdPartyServiceProvider;

  private VipViewModel_MembersInjector(Provider<MusicApiService> apiServiceProvider,
      Provider<ThirdPartyService> thirdPartyServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.thirdPartyServiceProvider = thirdPartyServiceProvider;
  }

  @Override
  public void injectMembers(VipViewModel instance) {
    // The order is fixed: API service first, then the third-party service. If the second provider
    // throws, the first field is already set.
    injectApiService(instance, apiServiceProvider.get());
    injectThirdPartyService(instance, thirdPartyServiceProvider.get());
  }

  public static MembersInjector<VipViewModel> create(Provider<MusicApiService> apiServiceProvider,
      Provider<ThirdPartyService> thirdPartyServiceProvider) {
    return new VipViewModel_MembersInjector(apiServiceProvider, thirdPartyServiceProvider);
  }

  public static void injectApiService(VipViewModel instance, MusicApiService apiService) {
    // This is a direct field write, so a null is stored unchanged and replaces any earlier value.
    instance.apiService = apiService;
  }

  public static void injectThirdPartyService(VipViewModel instance,
      ThirdPartyService thirdPartyService) {
    // Like injectApiService, this writes the field directly, with no null check and no guard
    // against a second assignment.
    instance.thirdPartyService = thirdPartyService;
  }
}
