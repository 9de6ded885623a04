/*
 * Builds a MinorSessionInterceptor from a session provider, a TrustedApiEndpoint, a
 * MinorSessionInvalidHandler and the EncryptedMinorSessionStore. create() stores a provider for
 * each input. get() resolves all four in that order and hands them to the static provide method.
 * That method forwards to AppModule.INSTANCE and throws a NullPointerException instead of
 * returning null.
 */
package com.valratro.music.di;

import com.valratro.music.minor.data.EncryptedMinorSessionStore;
import com.valratro.music.minor.network.MinorSessionInterceptor;
import com.valratro.music.minor.network.MinorSessionInvalidHandler;
import com.valratro.music.minor.network.MinorSessionProvider;
import com.valratro.music.minor.network.TrustedApiEndpoint;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideMinorSessionInterceptorFactory implements Factory<MinorSessionInterceptor> {
  private final Provider<MinorSessionProvider> sessionProviderProvider;

  private final Provider<TrustedApiEndpoint> endpointProvider;

  private final Provider<MinorSessionInvalidHandler> handlerProvider;

  private final Provider<EncryptedMinorSessionStore> sessionStoreProvider;

  /**
   * Holding providers instead of instances defers building the endpoint, handler and store until
   * get() runs, so creating the factory resolves nothing.
   */
  private AppModule_ProvideMinorSessionInterceptorFactory(
      Provider<MinorSessionProvider> sessionProviderProvider,
      Provider<TrustedApiEndpoint> endpointProvider,
      Provider<MinorSessionInvalidHandler> handlerProvider,
      Provider<EncryptedMinorSessionStore> sessionStoreProvider) {
    this.sessionProviderProvider = sessionProviderProvider;
    this.endpointProvider = endpointProvider;
    this.handlerProvider = handlerProvider;
    this.sessionStoreProvider = sessionStoreProvider;
  }

  @Override
  public MinorSessionInterceptor get() {
    return provideMinorSessionInterceptor(sessionProviderProvider.get(), endpointProvider.get(), handlerProvider.get(), sessionStoreProvider.get());
  }

  public static AppModule_ProvideMinorSessionInterceptorFactory create(
      Provider<MinorSessionProvider> sessionProviderProvider,
      Provider<TrustedApiEndpoint> endpointProvider,
      Provider<MinorSessionInvalidHandler> handlerProvider,
      Provider<EncryptedMinorSessionStore> sessionStoreProvider) {
    return new AppModule_ProvideMinorSessionInterceptorFactory(sessionProviderProvider, endpointProvider, handlerProvider, sessionStoreProvider);
  }

  public static MinorSessionInterceptor provideMinorSessionInterceptor(
      MinorSessionProvider sessionProvider, TrustedApiEndpoint endpoint,
      MinorSessionInvalidHandler handler, EncryptedMinorSessionStore store) {
    // The parameter named store receives the value from sessionStoreProvider. The four arguments
    // must stay in the AppModule method's order.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMinorSessionInterceptor(sessionProvider, endpoint, handler, store));
  }
}
