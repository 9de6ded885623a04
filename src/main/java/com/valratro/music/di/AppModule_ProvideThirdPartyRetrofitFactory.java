/*
 * Supplies a Retrofit by handing a resolved OkHttpClient to AppModule's provideThirdPartyRetrofit.
 * The client comes from whatever provider create() receives, so the HTTP setup behind this
 * Retrofit is chosen where the factory is wired.
 */
package com.valratro.music.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class AppModule_ProvideThirdPartyRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> clientProvider;

  private AppModule_ProvideThirdPartyRetrofitFactory(Provider<OkHttpClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public Retrofit get() {
    // The client is resolved on every call before the module method runs.
    return provideThirdPartyRetrofit(clientProvider.get());
  }

  public static AppModule_ProvideThirdPartyRetrofitFactory create(
      Provider<OkHttpClient> clientProvider) {
    return new AppModule_ProvideThirdPartyRetrofitFactory(clientProvider);
  }

  public static Retrofit provideThirdPartyRetrofit(OkHttpClient client) {
    // Throws a NullPointerException when the module method returns null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideThirdPartyRetrofit(client));
  }
}
