/*
 * Builds a HomeViewModel in two steps. get() first calls the no-argument constructor through
 * newInstance(). It then fills the apiService field through the members injector's static method,
 * using a value taken from the stored provider.
 */
package com.valratro.music.modules.home;

import com.valratro.music.net.MusicApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  /**
   * Queried on every get() call rather than once at construction.
   */
  private final Provider<MusicApiService> apiServiceProvider;

  private HomeViewModel_Factory(Provider<MusicApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public HomeViewModel get() {
    HomeViewModel instance = newInstance();
    // Runs after construction, so the constructor cannot rely on apiService.
    HomeViewModel_MembersInjector.injectApiService(instance, apiServiceProvider.get());
    return instance;
  }

  public static HomeViewModel_Factory create(Provider<MusicApiService> apiServiceProvider) {
    return new HomeViewModel_Factory(apiServiceProvider);
  }

  public static HomeViewModel newInstance() {
    return new HomeViewModel();
  }
}
