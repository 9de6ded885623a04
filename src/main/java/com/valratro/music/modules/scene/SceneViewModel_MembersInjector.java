/*
 * Sets SceneViewModel's apiService field on an object that already exists; injectMembers reads the
 * provider on each call, and the static injectApiService is shared with SceneViewModel_Factory.
 */
package com.valratro.music.modules.scene;

import com.valratro.music.net.MusicApiService;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class SceneViewModel_MembersInjector implements MembersInjector<SceneViewModel> {
  private final Provider<MusicApiService> apiServiceProvider;

  private SceneViewModel_MembersInjector(Provider<MusicApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public void injectMembers(SceneViewModel instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  public static MembersInjector<SceneViewModel> create(
      Provider<MusicApiService> apiServiceProvider) {
    return new SceneViewModel_MembersInjector(apiServiceProvider);
  }

  /**
   * A direct field write with no checks, so a null service is stored as given; apiService cannot
   * be private for this to compile.
   */
  public static void injectApiService(SceneViewModel instance, MusicApiService apiService) {
    instance.apiService = apiService;
  }
}
