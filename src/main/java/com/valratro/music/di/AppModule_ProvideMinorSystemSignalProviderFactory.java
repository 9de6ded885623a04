/*
 * Binds the MinorSystemSignalProvider interface by resolving an AndroidMinorSystemSignalProvider
 * and passing it through AppModule's module method, whose result is null-checked before it is
 * returned.
 */
package com.valratro.music.di;

import com.valratro.music.minor.system.AndroidMinorSystemSignalProvider;
import com.valratro.music.minor.system.MinorSystemSignalProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideMinorSystemSignalProviderFactory implements Factory<MinorSystemSignalProvider> {
  private final Provider<AndroidMinorSystemSignalProvider> implementationProvider;

  private AppModule_ProvideMinorSystemSignalProviderFactory(
      Provider<AndroidMinorSystemSignalProvider> implementationProvider) {
    this.implementationProvider = implementationProvider;
  }

  @Override
  public MinorSystemSignalProvider get() {
    // The implementation is resolved anew on each call; whether that gives the same object each
    // time depends on the provider passed to create().
    return provideMinorSystemSignalProvider(implementationProvider.get());
  }

  public static AppModule_ProvideMinorSystemSignalProviderFactory create(
      Provider<AndroidMinorSystemSignalProvider> implementationProvider) {
    return new AppModule_ProvideMinorSystemSignalProviderFactory(implementationProvider);
  }

  public static MinorSystemSignalProvider provideMinorSystemSignalProvider(
      AndroidMinorSystemSignalProvider implementation) {
    // A null from the module method raises a NullPointerException.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMinorSystemSignalProvider(implementation));
  }
}
