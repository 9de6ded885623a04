/*
 * Supplies MinorApiService by passing a resolved Retrofit to MinorRuntimeBindingsModule's
 * provideMinorApiService, not to AppModule. The result is null-checked, and the class keeps
 * nothing between calls, so each get() runs the module method again.
 */
package com.valratro.music.di;

import com.valratro.music.minor.network.MinorApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class MinorRuntimeBindingsModule_ProvideMinorApiServiceFactory implements Factory<MinorApiService> {
  private final Provider<Retrofit> retrofitProvider;

  private MinorRuntimeBindingsModule_ProvideMinorApiServiceFactory(
      Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public MinorApiService get() {
    // The Retrofit used is whatever the provider given to create() yields at call time.
    return provideMinorApiService(retrofitProvider.get());
  }

  public static MinorRuntimeBindingsModule_ProvideMinorApiServiceFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new MinorRuntimeBindingsModule_ProvideMinorApiServiceFactory(retrofitProvider);
  }

  public static MinorApiService provideMinorApiService(Retrofit retrofit) {
    // A null service from the module method becomes a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(MinorRuntimeBindingsModule.INSTANCE.provideMinorApiService(retrofit));
  }
}
