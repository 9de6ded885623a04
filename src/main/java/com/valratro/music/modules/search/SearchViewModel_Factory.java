/*
 * Builds SearchViewModel objects for Dagger: newInstance() runs the no-argument constructor, then
 * get() writes a MusicApiService from the provider in through SearchViewModel_MembersInjector.
 */
package com.valratro.music.modules.search;

import com.valratro.music.net.MusicApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SearchViewModel_Factory implements Factory<SearchViewModel> {
  private final Provider<MusicApiService> apiServiceProvider;

  private SearchViewModel_Factory(Provider<MusicApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public SearchViewModel get() {
    SearchViewModel instance = newInstance();
    // The field is set only after construction, so SearchViewModel's constructor cannot yet use
    // apiService; the provider is queried again on each get().
    SearchViewModel_MembersInjector.injectApiService(instance, apiServiceProvider.get());
    return instance;
  }

  public static SearchViewModel_Factory create(Provider<MusicApiService> apiServiceProvider) {
    return new SearchViewModel_Factory(apiServiceProvider);
  }

  public static SearchViewModel newInstance() {
    return new SearchViewModel();
  }
}
