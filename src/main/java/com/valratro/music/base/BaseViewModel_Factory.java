/*
 * Builds BaseViewModel in two steps: construct it with no arguments, then let the members injector
 * assign a MusicApiService taken from the provider.
 */
package com.valratro.music.base;

import com.valratro.music.net.MusicApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class BaseViewModel_Factory implements Factory<BaseViewModel> {
  private final Provider<MusicApiService> apiServiceProvider;

  private BaseViewModel_Factory(Provider<MusicApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public BaseViewModel get() {
    // The field is set only after the constructor returns, so BaseViewModel's constructor still
    // sees apiService as null.
    BaseViewModel instance = newInstance();
    BaseViewModel_MembersInjector.injectApiService(instance, apiServiceProvider.get());
    return instance;
  }

  public static BaseViewModel_Factory create(Provider<MusicApiService> apiServiceProvider) {
    return new BaseViewModel_Factory(apiServiceProvider);
  }

  public static BaseViewModel newInstance() {
    return new BaseViewModel();
  }
}
