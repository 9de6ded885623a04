/*
 * Sets OrderViewModel's apiService field on an object that already exists; injectMembers reads the
 * provider on each call, and the static injectApiService is shared with OrderViewModel_Factory.
 */
package com.valratro.music.modules.order;

import com.valratro.music.net.MusicApiService;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class OrderViewModel_MembersInjector implements MembersInjector<OrderViewModel> {
  private final Provider<MusicApiService> apiServiceProvider;

  private OrderViewModel_MembersInjector(Provider<MusicApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public void injectMembers(OrderViewModel instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  public static MembersInjector<OrderViewModel> create(
      Provider<MusicApiService> apiServiceProvider) {
    return new OrderViewModel_MembersInjector(apiServiceProvider);
  }

  /**
   * A direct field write with no checks, so a null service is stored as given; apiService cannot
   * be private for this to compile.
   */
  public static void injectApiService(OrderViewModel instance, MusicApiService apiService) {
    instance.apiService = apiService;
  }
}
