/*
 * Supplies a MinorSessionProvider with no inputs. get() calls the static provide method, which
 * forwards to AppModule.INSTANCE and rejects null.
 */
package com.valratro.music.di;

import com.valratro.music.minor.network.MinorSessionProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideMinorSessionProviderFactory implements Factory<MinorSessionProvider> {
  @Override
  public MinorSessionProvider get() {
    return provideMinorSessionProvider();
  }

  public static AppModule_ProvideMinorSessionProviderFactory create() {
    // Returns the same holder-created factory on every call, because a factory without providers
    // has no state that could differ.
    return InstanceHolder.INSTANCE;
  }

  public static MinorSessionProvider provideMinorSessionProvider() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMinorSessionProvider());
  }

  private static final class InstanceHolder {
    static final AppModule_ProvideMinorSessionProviderFactory INSTANCE = new AppModule_ProvideMinorSessionProviderFactory();
  }
}
