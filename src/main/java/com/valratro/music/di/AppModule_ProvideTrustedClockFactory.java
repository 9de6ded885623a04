/*
 * Supplies a TrustedClock that AppModule builds from a MinorSessionProvider. get() resolves the
 * session provider on each call and passes it to the module method, and a null result is rejected
 * before it reaches callers.
 */
package com.valratro.music.di;

import com.valratro.music.minor.network.MinorSessionProvider;
import com.valratro.music.minor.policy.TrustedClock;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideTrustedClockFactory implements Factory<TrustedClock> {
  /**
   * A Provider whose value is a MinorSessionProvider; it is resolved only when get() runs.
   */
  private final Provider<MinorSessionProvider> providerProvider;

  private AppModule_ProvideTrustedClockFactory(Provider<MinorSessionProvider> providerProvider) {
    this.providerProvider = providerProvider;
  }

  @Override
  public TrustedClock get() {
    // Each call runs the module method again with the freshly resolved session provider.
    return provideTrustedClock(providerProvider.get());
  }

  public static AppModule_ProvideTrustedClockFactory create(
      Provider<MinorSessionProvider> providerProvider) {
    return new AppModule_ProvideTrustedClockFactory(providerProvider);
  }

  public static TrustedClock provideTrustedClock(MinorSessionProvider provider) {
    // Throws a NullPointerException when the module method returns null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideTrustedClock(provider));
  }
}
