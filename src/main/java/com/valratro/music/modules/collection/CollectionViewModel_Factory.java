/*
 * Produces a CollectionViewModel on each get() call. It uses the no-argument constructor, then
 * sets apiService through CollectionViewModel_MembersInjector with a value taken from the stored
 * provider. Each call queries the provider again.
 */
package com.valratro.music.modules.collection;

import com.valratro.music.net.MusicApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CollectionViewModel_Factory implements Factory<CollectionViewModel> {
  private final Provider<MusicApiService> apiServiceProvider;

  private CollectionViewModel_Factory(Provider<MusicApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public CollectionViewModel get() {
    // The field can only be assigned on an existing object, so creation has to come before
    // injection.
    CollectionViewModel instance = newInstance();
    CollectionViewModel_MembersInjector.injectApiService(instance, apiServiceProvider.get());
    return instance;
  }

  public static CollectionViewModel_Factory create(Provider<MusicApiService> apiServiceProvider) {
    return new CollectionViewModel_Factory(apiServiceProvider);
  }

  public static CollectionViewModel newInstance() {
    return new CollectionViewModel();
  }
}
