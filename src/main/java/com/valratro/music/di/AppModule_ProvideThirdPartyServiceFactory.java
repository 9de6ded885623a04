/*
 * Supplies ThirdPartyService by passing a resolved Retrofit to AppModule's
 * provideThirdPartyService. The Retrofit is whichever one the provider given to create() yields,
 * so the service's base setup depends on that wiring.
 */
package com.valratro.music.di;

import com.valratro.music.net.ThirdPartyService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class AppModule_ProvideThirdPartyServiceFactory implements Factory<ThirdPartyService> {
  private final Provider<Retrofit> retrofitProvider;

  private AppModule_ProvideThirdPartyServiceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ThirdPartyService get() {
    // Resolves the Retrofit on each call, so this class holds no service between calls.
    return provideThirdPartyService(retrofitProvider.get());
  }

  public static AppModule_ProvideThirdPartyServiceFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new AppModule_ProvideThirdPartyServiceFactory(retrofitProvider);
  }

  public static ThirdPartyService provideThirdPartyService(Retrofit retrofit) {
    // A null service raises a NullPointerException.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideThirdPartyService(retrofit));
  }
}
