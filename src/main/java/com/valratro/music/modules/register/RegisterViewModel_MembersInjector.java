/*
 * Sets RegisterViewModel's apiService field on an object that already exists; injectMembers reads
 * the provider on each call, and the static injectApiService is also shared with
 * RegisterViewModel_Factory.
 */
package com.valratro.music.modules.register;

import com.valratro.music.net.MusicApiService;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class RegisterViewModel_MembersInjector implements MembersInjector<RegisterViewModel> {
  private final Provider<MusicApiService> apiServiceProvider;

  private RegisterViewModel_MembersInjector(Provider<MusicApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public void injectMembers(RegisterViewModel instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  public static MembersInjector<RegisterViewModel> create(
      Provider<MusicApiService> apiServiceProvider) {
    return new RegisterViewModel_MembersInjector(apiServiceProvider);
  }

  /**
   * A direct field write with no checks, so a null service is stored as given; apiService cannot
   * be private for this assignment to compile.
   */
  public static void injectApiService(RegisterViewModel instance, MusicApiService apiService) {
    instance.apiService = apiService;
  }
}
