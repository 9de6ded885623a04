/*
 * Writes the apiService field of an existing FeedBackViewModel. injectMembers() takes a value from
 * the stored provider and hands it to the static injectApiService(). The factory also calls
 * injectApiService() directly after construction, so both paths set the field through this one
 * method.
 */
package com.valratro.music.modules.feedback;

import com.valratro.music.net.MusicApiService;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class FeedBackViewModel_MembersInjector implements MembersInjector<FeedBackViewModel> {
  private final Provider<MusicApiService> apiServiceProvider;

  private FeedBackViewModel_MembersInjector(Provider<MusicApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public void injectMembers(FeedBackViewModel instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  public static MembersInjector<FeedBackViewModel> create(
      Provider<MusicApiService> apiServiceProvider) {
    return new FeedBackViewModel_MembersInjector(apiServiceProvider);
  }

  /**
   * Plain assignment with no null check; the field must be accessible from this package for this
   * to compile.
   */
  public static void injectApiService(FeedBackViewModel instance, MusicApiService apiService) {
    instance.apiService = apiService;
  }
}
