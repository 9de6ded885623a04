/*
 * Builds a CancelViewModel for the dependency graph. Each get() call runs the no-argument
 * constructor and then sets the apiService field through the members injector. It asks the stored
 * provider for a value on every call.
 */
package com.valratro.music.modules.cancel;

import com.valratro.music.net.MusicApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CancelViewModel_Factory implements Factory<CancelViewModel> {
  private final Provider<MusicApiService> apiServiceProvider;

  private CancelViewModel_Factory(Provider<MusicApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public CancelViewModel get() {
    // The object must exist before its field can be assigned, so construction comes first and
    // injection second.
    CancelViewModel instance = newInstance();
    CancelViewModel_MembersInjector.injectApiService(instance, apiServiceProvider.get());
    return instance;
  }

  public static CancelViewModel_Factory create(Provider<MusicApiService> apiServiceProvider) {
    return new CancelViewModel_Factory(apiServiceProvider);
  }

  public static CancelViewModel newInstance() {
    return new CancelViewModel();
  }
}
