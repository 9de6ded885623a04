/*
 * Sets SearchViewModel's apiService field on an object that already exists; injectMembers reads
 * the provider on each call, and the static injectApiService is shared with
 * SearchViewModel_Factory.
 */
package com.valratro.music.modules.search;

import com.valratro.music.net.MusicApiService;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class SearchViewModel_MembersInjector implements MembersInjector<SearchViewModel> {
  private final Provider<MusicApiService> apiServiceProvider;

  private SearchViewModel_MembersInjector(Provider<MusicApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public void injectMembers(SearchViewModel instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  public static MembersInjector<SearchViewModel> create(
      Provider<MusicApiService> apiServiceProvider) {
    return new SearchViewModel_MembersInjector(apiServiceProvider);
  }

  /**
   * A direct field write with no checks, so a null service is stored as given; apiService cannot
   * be private for this to compile.
   */
  public static void injectApiService(SearchViewModel instance, MusicApiService apiService) {
    instance.apiService = apiService;
  }
}
