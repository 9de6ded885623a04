/*
 * Writes the apiService field of an existing LoginViewModel. injectMembers() takes a value from
 * the stored provider and passes it to the static injectApiService(). LoginViewModel_Factory calls
 * that static method directly after construction, so both paths write the field in one place.
 */
package com.valratro.music.modules.login;

import com.valratro.music.net.MusicApiService;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class LoginViewModel_MembersInjector implements MembersInjector<LoginViewModel> {
  private final Provider<MusicApiService> apiServiceProvider;

  private LoginViewModel_MembersInjector(Provider<MusicApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public void injectMembers(LoginViewModel instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  public static MembersInjector<LoginViewModel> create(
      Provider<MusicApiService> apiServiceProvider) {
    return new LoginViewModel_MembersInjector(apiServiceProvider);
  }

  public static void injectApiService(LoginViewModel instance, MusicApiService apiService) {
    // Plain assignment with no null check; the field must be accessible from this package.
    instance.apiService = apiService;
  }
}
