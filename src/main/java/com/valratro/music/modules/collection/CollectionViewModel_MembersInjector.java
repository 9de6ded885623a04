/*
 * Assigns apiService on a CollectionViewModel that already exists. injectMembers obtains the value
 * from the stored provider. The static injectApiService accepts it directly, which lets
 * CollectionViewModel_Factory inject without building a members injector.
 */
package com.valratro.music.modules.collection;

import com.valratro.music.net.MusicApiService;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class CollectionViewModel_MembersInjector implements MembersInjector<CollectionViewModel> {
  private final Provider<MusicApiService> apiServiceProvider;

  private CollectionViewModel_MembersInjector(Provider<MusicApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public void injectMembers(CollectionViewModel instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  public static MembersInjector<CollectionViewModel> create(
      Provider<MusicApiService> apiServiceProvider) {
    return new CollectionViewModel_MembersInjector(apiServiceProvider);
  }

  public static void injectApiService(CollectionViewModel instance, MusicApiService apiService) {
    // A plain assignment, so apiService cannot be private and a null value would be stored without
    // complaint.
    instance.apiService = apiService;
  }
}
