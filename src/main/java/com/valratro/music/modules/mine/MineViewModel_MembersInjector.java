/*
 * Writes apiService into an existing MineViewModel. This class has no static setter of its own.
 * injectMembers() takes a value from the stored provider and hands it to
 * BaseViewModel_MembersInjector, the same call MineViewModel_Factory makes after construction.
 */
package com.valratro.music.modules.mine;

import com.valratro.music.base.BaseViewModel_MembersInjector;
import com.valratro.music.net.MusicApiService;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class MineViewModel_MembersInjector implements MembersInjector<MineViewModel> {
  private final Provider<MusicApiService> apiServiceProvider;

  private MineViewModel_MembersInjector(Provider<MusicApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public void injectMembers(MineViewModel instance) {
    // A new value is requested from the provider on every call.
    BaseViewModel_MembersInjector.injectApiService(instance, apiServiceProvider.get());
  }

  public static MembersInjector<MineViewModel> create(
      Provider<MusicApiService> apiServiceProvider) {
    return new MineViewModel_MembersInjector(apiServiceProvider);
  }
}
