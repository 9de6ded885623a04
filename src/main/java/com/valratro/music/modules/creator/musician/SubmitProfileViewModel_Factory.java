/*
 * Constructs SubmitProfileViewModel objects for the dependency graph. get() calls the no-argument
 * constructor, then injects apiService through SubmitProfileViewModel_MembersInjector with a value
 * drawn from the stored provider. It repeats both steps on every call and keeps no reference to
 * earlier instances.
 */
package com.valratro.music.modules.creator.musician;

import com.valratro.music.net.MusicApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SubmitProfileViewModel_Factory implements Factory<SubmitProfileViewModel> {
  private final Provider<MusicApiService> apiServiceProvider;

  private SubmitProfileViewModel_Factory(Provider<MusicApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public SubmitProfileViewModel get() {
    // The field is set on a live object, so the constructor call has to run before injection.
    SubmitProfileViewModel instance = newInstance();
    SubmitProfileViewModel_MembersInjector.injectApiService(instance, apiServiceProvider.get());
    return instance;
  }

  public static SubmitProfileViewModel_Factory create(
      Provider<MusicApiService> apiServiceProvider) {
    return new SubmitProfileViewModel_Factory(apiServiceProvider);
  }

  public static SubmitProfileViewModel newInstance() {
    return new SubmitProfileViewModel();
  }
}
