/*
 * Creates ClassificationViewModel objects for the dependency graph in two ordered steps. It calls
 * the no-argument constructor, then assigns apiService through the members injector. It fetches
 * that value from the stored provider again on every get() call rather than caching it.
 */
package com.valratro.music.modules.classification;

import com.valratro.music.net.MusicApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ClassificationViewModel_Factory implements Factory<ClassificationViewModel> {
  private final Provider<MusicApiService> apiServiceProvider;

  private ClassificationViewModel_Factory(Provider<MusicApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public ClassificationViewModel get() {
    // Injection needs an existing instance, so the view model is created first and filled in
    // afterwards.
    ClassificationViewModel instance = newInstance();
    ClassificationViewModel_MembersInjector.injectApiService(instance, apiServiceProvider.get());
    return instance;
  }

  public static ClassificationViewModel_Factory create(
      Provider<MusicApiService> apiServiceProvider) {
    return new ClassificationViewModel_Factory(apiServiceProvider);
  }

  public static ClassificationViewModel newInstance() {
    return new ClassificationViewModel();
  }
}
