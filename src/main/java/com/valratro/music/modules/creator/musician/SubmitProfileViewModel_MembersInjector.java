/*
 * Sets the apiService field on a SubmitProfileViewModel that has already been constructed.
 * injectMembers draws the value from the stored provider. The static injectApiService takes it as
 * a parameter and is the route SubmitProfileViewModel_Factory uses right after construction.
 */
package com.valratro.music.modules.creator.musician;

import com.valratro.music.net.MusicApiService;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class SubmitProfileViewModel_MembersInjector implements MembersInjector<SubmitProfileViewModel> {
  private final Provider<MusicApiService> apiServiceProvider;

  private SubmitProfileViewModel_MembersInjector(Provider<MusicApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public void injectMembers(SubmitProfileViewModel instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  public static MembersInjector<SubmitProfileViewModel> create(
      Provider<MusicApiService> apiServiceProvider) {
    return new SubmitProfileViewModel_MembersInjector(apiServiceProvider);
  }

  public static void injectApiService(SubmitProfileViewModel instance, MusicApiService apiService) {
    // The value is written straight into the field, so apiService must not be private, and a null
    // argument is stored without any check.
    instance.apiService = apiService;
  }
}
