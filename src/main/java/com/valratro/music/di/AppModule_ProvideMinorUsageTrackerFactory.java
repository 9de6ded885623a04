/*
 * Supplies a MinorUsageTracker that AppModule builds from MinorCoreStorage and a TrustedClock.
 * get() resolves the storage first and the clock second, passes both to the module method and
 * rejects a null result.
 */
package com.valratro.music.di;

import com.valratro.music.minor.data.MinorCoreStorage;
import com.valratro.music.minor.policy.TrustedClock;
import com.valratro.music.minor.usage.MinorUsageTracker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideMinorUsageTrackerFactory implements Factory<MinorUsageTracker> {
  private final Provider<MinorCoreStorage> storageProvider;

  private final Provider<TrustedClock> trustedClockProvider;

  private AppModule_ProvideMinorUsageTrackerFactory(Provider<MinorCoreStorage> storageProvider,
      Provider<TrustedClock> trustedClockProvider) {
    this.storageProvider = storageProvider;
    this.trustedClockProvider = trustedClockProvider;
  }

  @Override
  public MinorUsageTracker get() {
    // Storage is resolved before the clock, so if the storage provider throws, the clock provider
    // is never called.
    return provideMinorUsageTracker(storageProvider.get(), trustedClockProvider.get());
  }

  public static AppModule_ProvideMinorUsageTrackerFactory create(
      Provider<MinorCoreStorage> storageProvider, Provider<TrustedClock> trustedClockProvider) {
    return new AppModule_ProvideMinorUsageTrackerFactory(storageProvider, trustedClockProvider);
  }

  public static MinorUsageTracker provideMinorUsageTracker(MinorCoreStorage storage,
      TrustedClock trustedClock) {
    // Throws a NullPointerException when the module method returns null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMinorUsageTracker(storage, trustedClock));
  }
}
