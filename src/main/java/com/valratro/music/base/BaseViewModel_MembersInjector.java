/*
 * Assigns BaseViewModel's apiService field in one of two ways: injectMembers takes a fresh value
 * from the provider on each call, and the static injectApiService is what the factory calls
 * directly.
 */
package com.valratro.music.base;

import com.valratro.music.net.MusicApiService;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class BaseViewModel_MembersInjector implements MembersInjector<BaseViewModel> {
  private final Provider<MusicApiService> apiServiceProvider;

  private BaseViewModel_MembersInjector(Provider<MusicApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public void injectMembers(BaseViewModel instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  public static MembersInjector<BaseViewModel> create(
      Provider<MusicApiService> apiServiceProvider) {
    return new BaseViewModel_MembersInjector(apiServiceProvider);
  }

  public static void injectApiService(BaseViewModel instance, MusicApiService apiService) {
    // This is a direct field write, so apiService must stay visible to this package, and any
    // earlier value is overwritten.
    instance.apiService = apiService;
  }
}
