/*
 * Builds RegisterViewModel objects for Dagger: newInstance() runs the no-argument constructor,
 * then get() writes a MusicApiService from the provider in through
 * RegisterViewModel_MembersInjector.
 */
package com.valratro.music.modules.register;

import com.valratro.music.net.MusicApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RegisterViewModel_Factory implements Factory<RegisterViewModel> {
  private final Provider<MusicApiService> apiServiceProvider;

  private RegisterViewModel_Factory(Provider<MusicApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public RegisterViewModel get() {
    RegisterViewModel instance = newInstance();
    // The field is set only after construction, so RegisterViewModel's constructor cannot yet use
    // apiService; the provider is queried again on each get() call.
    RegisterViewModel_MembersInjector.injectApiService(instance, apiServiceProvider.get());
    return instance;
  }

  public static RegisterViewModel_Factory create(Provider<MusicApiService> apiServiceProvider) {
    return new RegisterViewModel_Factory(apiServiceProvider);
  }

  public static RegisterViewModel newInstance() {
    return new RegisterViewModel();
  }
}
