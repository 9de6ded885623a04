/*
 * Builds SceneViewModel objects for Dagger: newInstance() runs the no-argument constructor, then
 * get() writes a MusicApiService from the provider in through SceneViewModel_MembersInjector.
 */
package com.valratro.music.modules.scene;

import com.valratro.music.net.MusicApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SceneViewModel_Factory implements Factory<SceneViewModel> {
  private final Provider<MusicApiService> apiServiceProvider;

  private SceneViewModel_Factory(Provider<MusicApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public SceneViewModel get() {
    SceneViewModel instance = newInstance();
    // The field is set only after construction, so SceneViewModel's constructor cannot yet use
    // apiService; the provider is queried again on each get().
    SceneViewModel_MembersInjector.injectApiService(instance, apiServiceProvider.get());
    return instance;
  }

  public static SceneViewModel_Factory create(Provider<MusicApiService> apiServiceProvider) {
    return new SceneViewModel_Factory(apiServiceProvider);
  }

  public static SceneViewModel newInstance() {
    return new SceneViewModel();
  }
}
