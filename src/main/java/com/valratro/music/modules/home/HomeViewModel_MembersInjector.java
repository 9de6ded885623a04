/*
 * Writes the apiService field of an existing HomeViewModel. injectMembers() pulls a value from the
 * stored provider and passes it to the static injectApiService(). HomeViewModel_Factory calls that
 * same static method right after construction, so both paths share one assignment.
 */
package com.valratro.music.modules.home;

import com.valratro.music.net.MusicApiService;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class HomeViewModel_MembersInjector implements MembersInjector<HomeViewModel> {
  private final Provider<MusicApiService> apiServiceProvider;

  private HomeViewModel_MembersInjector(Provider<MusicApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public void injectMembers(HomeViewModel instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  public static MembersInjector<HomeViewModel> create(
      Provider<MusicApiService> apiServiceProvider) {
    return new HomeViewModel_MembersInjector(apiServiceProvider);
  }

  public static void injectApiService(HomeViewModel instance, MusicApiService apiService) {
    // Plain assignment with no null check; the field must be accessible from this package.
    instance.apiService = apiService;
  }
}
