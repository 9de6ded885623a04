/*
 * Fills the apiService field of an already built ClassificationViewModel. The instance path,
 * injectMembers, reads a value from the stored provider. The static path, injectApiService,
 * receives the value as an argument and is what ClassificationViewModel_Factory calls after
 * construction.
 */
package com.valratro.music.modules.classification;

import com.valratro.music.net.MusicApiService;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class ClassificationViewModel_MembersInjector implements MembersInjector<ClassificationViewModel> {
  private final Provider<MusicApiService> apiServiceProvider;

  private ClassificationViewModel_MembersInjector(Provider<MusicApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public void injectMembers(ClassificationViewModel instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  public static MembersInjector<ClassificationViewModel> create(
      Provider<MusicApiService> apiServiceProvider) {
    return new ClassificationViewModel_MembersInjector(apiServiceProvider);
  }

  public static void injectApiService(ClassificationViewModel instance,
      MusicApiService apiService) {
    // The write goes straight to the field, so apiService must be reachable from this package, and
    // whatever is passed, null included, is kept as is.
    instance.apiService = apiService;
  }
}
