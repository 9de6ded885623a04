/*
 * Creates a MinorSessionInvalidHandler from the encrypted session store, a MinorSessionNavigator
 * and the GuardianPinStore. get() resolves the three providers in field order and passes them to
 * the static provide method. That method delegates to AppModule.INSTANCE and turns a null result
 * into a NullPointerException. create() is the only public way to obtain a factory.
 */
package com.valratro.music.di;

import com.valratro.music.minor.data.EncryptedMinorSessionStore;
import com.valratro.music.minor.data.GuardianPinStore;
import com.valratro.music.minor.network.MinorSessionInvalidHandler;
import com.valratro.music.minor.network.MinorSessionNavigator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideMinorSessionInvalidHandlerFactory implements Factory<MinorSessionInvalidHandler> {
  /**
   * The interceptor and repository factories also take a provider of this store type, each through
   * its own field.
   */
  private final Provider<EncryptedMinorSessionStore> sessionStoreProvider;

  private final Provider<MinorSessionNavigator> navigatorProvider;

  private final Provider<GuardianPinStore> guardianPinStoreProvider;

  private AppModule_ProvideMinorSessionInvalidHandlerFactory(
      Provider<EncryptedMinorSessionStore> sessionStoreProvider,
      Provider<MinorSessionNavigator> navigatorProvider,
      Provider<GuardianPinStore> guardianPinStoreProvider) {
    this.sessionStoreProvider = sessionStoreProvider;
    this.navigatorProvider = navigatorProvider;
    this.guardianPinStoreProvider = guardianPinStoreProvider;
  }

  @Override
  public MinorSessionInvalidHandler get() {
    // The navigator provider is asked only after the session store provider has returned. A
    // failure while obtaining the store therefore stops before any navigator or PIN store is
    // requested.
    return provideMinorSessionInvalidHandler(sessionStoreProvider.get(), navigatorProvider.get(), guardianPinStoreProvider.get());
  }

  public static AppModule_ProvideMinorSessionInvalidHandlerFactory create(
      Provider<EncryptedMinorSessionStore> sessionStoreProvider,
      Provider<MinorSessionNavigator> navigatorProvider,
      Provider<GuardianPinStore> guardianPinStoreProvider) {
    return new AppModule_ProvideMinorSessionInvalidHandlerFactory(sessionStoreProvider, navigatorProvider, guardianPinStoreProvider);
  }

  public static MinorSessionInvalidHandler provideMinorSessionInvalidHandler(
      EncryptedMinorSessionStore sessionStore, MinorSessionNavigator navigator,
      GuardianPinStore guardianPinStore) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMinorSessionInvalidHandler(sessionStore, navigator, guardianPinStore));
  }
}
