/*
 * Sets the API service on an existing SingerViewModel. injectMembers() takes one service from the
 * provider and delegates the write to BaseViewModel_MembersInjector instead of touching a field
 * here.
 */
package com.valratro.music.modules.singer;

import com.valratro.music.base.BaseViewModel_MembersInjector;
import com.valratro.music.net.MusicApiService;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class SingerViewModel_MembersInjector implements MembersInjector<SingerViewModel> {
  private final Provider<MusicApiService> apiServiceProvider;

  private SingerViewModel_MembersInjector(Provider<MusicApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public void injectMembers(SingerViewModel instance) {
    // Each call asks the provider again, so whether view models share one service depends on that
    // provider's scope.
    BaseViewModel_MembersInjector.injectApiService(instance, apiServiceProvider.get());
  }

  public static MembersInjector<SingerViewModel> create(
      Provider<MusicApiService> apiServiceProvider) {
    return new SingerViewModel_MembersInjector(apiServiceProvider);
  }
}
