/*
 * Sets the apiService field on a CancelViewModel that already exists. injectMembers pulls a value
 * from the stored provider, while the static injectApiService takes the value directly;
 * CancelViewModel_Factory calls the static method.
 */
package com.valratro.music.modules.cancel;

import com.valratro.music.net.MusicApiService;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class CancelViewModel_MembersInjector implements MembersInjector<CancelViewModel> {
  private final Provider<MusicApiService> apiServiceProvider;

  private CancelViewModel_MembersInjector(Provider<MusicApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public void injectMembers(CancelViewModel instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  public static MembersInjector<CancelViewModel> create(
      Provider<MusicApiService> apiServiceProvider) {
    return new CancelViewModel_MembersInjector(apiServiceProvider);
  }

  public static void injectApiService(CancelViewModel instance, MusicApiService apiService) {
    // This is a direct field write, so apiService cannot be private to CancelViewModel, and a null
    // argument is stored unchanged.
    instance.apiService = apiService;
  }
}
