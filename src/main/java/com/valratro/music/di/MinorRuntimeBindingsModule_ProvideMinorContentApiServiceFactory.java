/*
 * Supplies MinorContentApiService by passing a resolved Retrofit to MinorRuntimeBindingsModule's
 * provideMinorContentApiService. It follows the same pattern as the MinorApiService factory: the
 * providers are stored at create(), resolved at get(), and the result is null-checked.
 */
package com.valratro.music.di;

import com.valratro.music.minor.content.MinorContentApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class MinorRuntimeBindingsModule_ProvideMinorContentApiServiceFactory implements Factory<MinorContentApiService> {
  private final Provider<Retrofit> retrofitProvider;

  private MinorRuntimeBindingsModule_ProvideMinorContentApiServiceFactory(
      Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public MinorContentApiService get() {
    // Resolves the Retrofit on every call, so two get() calls run the module method twice.
    return provideMinorContentApiService(retrofitProvider.get());
  }

  public static MinorRuntimeBindingsModule_ProvideMinorContentApiServiceFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new MinorRuntimeBindingsModule_ProvideMinorContentApiServiceFactory(retrofitProvider);
  }

  public static MinorContentApiService provideMinorContentApiService(Retrofit retrofit) {
    // Throws a NullPointerException when the module method returns null.
    return Preconditions.checkNotNullFromProvides(MinorRuntimeBindingsModule.INSTANCE.provideMinorContentApiService(retrofit));
  }
}
