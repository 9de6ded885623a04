/*
 * Builds a LoginViewModel in two steps. get() first calls the no-argument constructor through
 * newInstance(). It then fills apiService through the members injector's static method, using a
 * value taken from the stored provider.
 */
package com.valratro.music.modules.login;

import com.valratro.music.net.MusicApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  /**
   * Queried on each get() call, not once at construction.
   */
  private final Provider<MusicApiService> apiServiceProvider;

  private LoginViewModel_Factory(Provider<MusicApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public LoginViewModel get() {
    LoginViewModel instance = newInstance();
    // Runs after the constructor returns, so the constructor cannot rely on apiService.
    LoginViewModel_MembersInjector.injectApiService(instance, apiServiceProvider.get());
    return instance;
  }

  public static LoginViewModel_Factory create(Provider<MusicApiService> apiServiceProvider) {
    return new LoginViewModel_Factory(apiServiceProvider);
  }

  public static LoginViewModel newInstance() {
    return new LoginViewModel();
  }
}
