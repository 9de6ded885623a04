/*
 * Assigns the service fields of an already constructed VerifyViewModel. injectMembers pulls one
 * value from each provider and writes it through the static setters, which VerifyViewModel_Factory
 * also calls directly after building the model.
 */
package com.valratro.music.modules.creator.musician.verify;

import com.valratro.music.net.MusicApiService;
import com.valratro.music.net.ThirdPartyService;

import dagger.MembersInjector;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class VerifyViewModel_MembersInjector implements MembersInjector<VerifyViewModel> {
  private final Provider<MusicApiService> apiServiceProvider;

  private final Provider<ThirdPartyService> thirdPartyServiceProvider;

  private VerifyViewModel_MembersInjector(Provider<MusicApiService> apiServiceProvider,
      Provider<ThirdPartyService> thirdPartyServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.thirdPartyServiceProvider = thirdPartyServiceProvider;
  }

  @Override
  public void injectMembers(VerifyViewModel instance) {
    // The API service is set before the third-party service, so if the first provider throws, this
    // call assigns neither field.
    injectApiService(instance, apiServiceProvider.get());
    injectThirdPartyService(instance, thirdPartyServiceProvider.get());
  }

  public static MembersInjector<VerifyViewModel> create(Provider<MusicApiService> apiServiceProvider,
      Provider<ThirdPartyService> thirdPartyServiceProvider) {
    return new VerifyViewModel_MembersInjector(apiServiceProvider, thirdPartyServiceProvider);
  }

  // Writes the field directly, so apiService must not be private and must be reachable from this
  // package. The value, null included, is stored without checks.
  public static void injectApiService(VerifyViewModel instance, MusicApiService apiService) {
    instance.apiService = apiService;
  }

  public static void injectThirdPartyService(VerifyViewModel instance,
      ThirdPartyService thirdPartyService) {
    instance.thirdPartyService = thirdPartyService;
  }
}
