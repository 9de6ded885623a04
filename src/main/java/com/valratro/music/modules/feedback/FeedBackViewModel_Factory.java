/*
 * Builds a FeedBackViewModel in two steps. get() first calls the no-argument constructor through
 * newInstance(). It then fills the apiService field by calling the members injector's static
 * method with a value taken from the stored provider.
 */
package com.valratro.music.modules.feedback;

import com.valratro.music.net.MusicApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FeedBackViewModel_Factory implements Factory<FeedBackViewModel> {
  /**
   * Queried once per get() call, so each new view model receives whatever instance the provider
   * hands out at that moment.
   */
  private final Provider<MusicApiService> apiServiceProvider;

  private FeedBackViewModel_Factory(Provider<MusicApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public FeedBackViewModel get() {
    FeedBackViewModel instance = newInstance();
    // Runs after construction, so the constructor itself cannot see apiService.
    FeedBackViewModel_MembersInjector.injectApiService(instance, apiServiceProvider.get());
    return instance;
  }

  public static FeedBackViewModel_Factory create(Provider<MusicApiService> apiServiceProvider) {
    return new FeedBackViewModel_Factory(apiServiceProvider);
  }

  public static FeedBackViewModel newInstance() {
    return new FeedBackViewModel();
  }
}
