/*
 * Turns a MinorNavigationSignal into a MinorSessionNavigator. get() resolves the single signal
 * provider and passes the result to the static provide method, which forwards to
 * AppModule.INSTANCE and rejects a null return with a NullPointerException.
 */
package com.valratro.music.di;

import com.valratro.music.minor.network.MinorSessionNavigator;
import com.valratro.music.minor.ui.MinorNavigationSignal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideMinorSessionNavigatorFactory implements Factory<MinorSessionNavigator> {
  private final Provider<MinorNavigationSignal> signalProvider;

  private AppModule_ProvideMinorSessionNavigatorFactory(
      Provider<MinorNavigationSignal> signalProvider) {
    this.signalProvider = signalProvider;
  }

  @Override
  public MinorSessionNavigator get() {
    // The signal is fetched on every call, and this factory keeps no navigator between calls.
    return provideMinorSessionNavigator(signalProvider.get());
  }

  public static AppModule_ProvideMinorSessionNavigatorFactory create(
      Provider<MinorNavigationSignal> signalProvider) {
    return new AppModule_ProvideMinorSessionNavigatorFactory(signalProvider);
  }

  public static MinorSessionNavigator provideMinorSessionNavigator(MinorNavigationSignal signal) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMinorSessionNavigator(signal));
  }
}
