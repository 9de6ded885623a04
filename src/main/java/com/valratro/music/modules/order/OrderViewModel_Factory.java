/*
 * Builds OrderViewModel objects for Dagger: newInstance() runs the no-argument constructor, then
 * get() writes a MusicApiService from the provider in through OrderViewModel_MembersInjector.
 */
package com.valratro.music.modules.order;

import com.valratro.music.net.MusicApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class OrderViewModel_Factory implements Factory<OrderViewModel> {
  private final Provider<MusicApiService> apiServiceProvider;

  private OrderViewModel_Factory(Provider<MusicApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public OrderViewModel get() {
    OrderViewModel instance = newInstance();
    // The field is set only after construction, so OrderViewModel's constructor cannot yet use
    // apiService; the provider is queried again on each get().
    OrderViewModel_MembersInjector.injectApiService(instance, apiServiceProvider.get());
    return instance;
  }

  public static OrderViewModel_Factory create(Provider<MusicApiService> apiServiceProvider) {
    return new OrderViewModel_Factory(apiServiceProvider);
  }

  public static OrderViewModel newInstance() {
    return new OrderViewModel();
  }
}
