/*
 * Builds a MineViewModel in two steps. get() first calls the no-argument constructor through
 * newInstance(). Unlike the other view model factories, it sets apiService through
 * BaseViewModel_MembersInjector, because the assignment is handled by that shared injector rather
 * than by a MineViewModel-specific one.
 */
package com.valratro.music.modules.mine;

import com.valratro.music.base.BaseViewModel_MembersInjector;
import com.valratro.music.net.MusicApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MineViewModel_Factory implements Factory<MineViewModel> {
  private final Provider<MusicApiService> apiServiceProvider;

  private MineViewModel_Factory(Provider<MusicApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public MineViewModel get() {
    MineViewModel instance = newInstance();
    // Passing a MineViewModel where the base injector expects its own type requires MineViewModel
    // to be assignable to that type.
    BaseViewModel_MembersInjector.injectApiService(instance, apiServiceProvider.get());
    return instance;
  }

  public static MineViewModel_Factory create(Provider<MusicApiService> apiServiceProvider) {
    return new MineViewModel_Factory(apiServiceProvider);
  }

  public static MineViewModel newInstance() {
    return new MineViewModel();
  }
}
