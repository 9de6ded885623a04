/*
 * Builds the OkHttpClient by resolving a TokenInterceptor and a MinorSessionInterceptor and
 * passing both to the module's provideClient, which does the actual assembly.
 */
package com.valratro.music.di;

import com.valratro.music.minor.network.MinorSessionInterceptor;
import com.valratro.music.net.interceptors.TokenInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class AppModule_ProvideClientFactory implements Factory<OkHttpClient> {
  /**
   * This is resolved before the minor-session interceptor on every get; the order the interceptors
   * run in is set by the module, not here.
   */
  private final Provider<TokenInterceptor> tokenInterceptorProvider;

  private final Provider<MinorSessionInterceptor> minorSessionInterceptorProvider;

  private AppModule_ProvideClientFactory(Provider<TokenInterceptor> tokenInterceptorProvider,
      Provider<MinorSessionInterceptor> minorSessionInterceptorProvider) {
    this.tokenInterceptorProvider = tokenInterceptorProvider;
    this.minorSessionInterceptorProvider = minorSessionInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    // A client is requested from the module on each get, so whether calls share one client depends
    // on how the component scopes this binding.
    return provideClient(tokenInterceptorProvider.get(), minorSessionInterceptorProvider.get());
  }

  public static AppModule_ProvideClientFactory create(
      Provider<TokenInterceptor> tokenInterceptorProvider,
      Provider<MinorSessionInterceptor> minorSessionInterceptorProvider) {
    return new AppModule_ProvideClientFactory(tokenInterceptorProvider, minorSessionInterceptorProvider);
  }

  public static OkHttpClient provideClient(TokenInterceptor tokenInterceptor,
      MinorSessionInterceptor minorSessionInterceptor) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, so
    // callers never receive a null client.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideClient(tokenInterceptor, minorSessionInterceptor));
  }
}
