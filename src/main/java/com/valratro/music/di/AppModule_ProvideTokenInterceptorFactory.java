/*
 * Supplies a TokenInterceptor that AppModule builds around a MinorSessionProvider. get() resolves
 * the session provider on each call, and the static method null-checks the interceptor the module
 * returns.
 */
package com.valratro.music.di;

import com.valratro.music.minor.network.MinorSessionProvider;
import com.valratro.music.net.interceptors.TokenInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideTokenInterceptorFactory implements Factory<TokenInterceptor> {
  /**
   * Named providerProvider because it is a Provider whose value is itself a MinorSessionProvider.
   */
  private final Provider<MinorSessionProvider> providerProvider;

  private AppModule_ProvideTokenInterceptorFactory(Provider<MinorSessionProvider> providerProvider) {
    this.providerProvider = providerProvider;
  }

  @Override
  public TokenInterceptor get() {
    // A new call to the module method happens on every get(), with whatever session provider is
    // resolved at that moment.
    return provideTokenInterceptor(providerProvider.get());
  }

  public static AppModule_ProvideTokenInterceptorFactory create(
      Provider<MinorSessionProvider> providerProvider) {
    return new AppModule_ProvideTokenInterceptorFactory(providerProvider);
  }

  public static TokenInterceptor provideTokenInterceptor(MinorSessionProvider provider) {
    // Throws a NullPointerException if the module method returns null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideTokenInterceptor(provider));
  }
}
