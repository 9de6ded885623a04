/*
 * Supplies a TrustedApiEndpoint from AppModule's provideTrustedApiEndpoint, which takes no
 * arguments, so one stateless factory instance is shared.
 */
package com.valratro.music.di;

import com.valratro.music.minor.network.TrustedApiEndpoint;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideTrustedApiEndpointFactory implements Factory<TrustedApiEndpoint> {
  @Override
  public TrustedApiEndpoint get() {
    return provideTrustedApiEndpoint();
  }

  public static AppModule_ProvideTrustedApiEndpointFactory create() {
    // The holder is initialised on first access, and the JVM runs class initialisation once, so
    // create() always returns the same object.
    return InstanceHolder.INSTANCE;
  }

  public static TrustedApiEndpoint provideTrustedApiEndpoint() {
    // A null endpoint raises a NullPointerException.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideTrustedApiEndpoint());
  }

  private static final class InstanceHolder {
    static final AppModule_ProvideTrustedApiEndpointFactory INSTANCE = new AppModule_ProvideTrustedApiEndpointFactory();
  }
}
