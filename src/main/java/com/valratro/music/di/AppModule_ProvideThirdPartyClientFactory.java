/*
 * Supplies an OkHttpClient from AppModule's provideThirdPartyClient, which takes no arguments, so
 * the factory is stateless and shared.
 */
package com.valratro.music.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class AppModule_ProvideThirdPartyClientFactory implements Factory<OkHttpClient> {
  @Override
  public OkHttpClient get() {
    return provideThirdPartyClient();
  }

  public static AppModule_ProvideThirdPartyClientFactory create() {
    // The nested holder is initialised on first use, and class initialisation runs once, so every
    // caller receives the single instance.
    return InstanceHolder.INSTANCE;
  }

  public static OkHttpClient provideThirdPartyClient() {
    // A null client raises a NullPointerException.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideThirdPartyClient());
  }

  private static final class InstanceHolder {
    static final AppModule_ProvideThirdPartyClientFactory INSTANCE = new AppModule_ProvideThirdPartyClientFactory();
  }
}
