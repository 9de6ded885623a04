/*
 * Builds AndroidMinorSystemSignalProvider instances from a Context. get() resolves the Context
 * provider and passes the result to newInstance, which calls the public constructor. The factory
 * keeps no instance of its own, so each get() constructs a new object.
 */
package com.valratro.music.minor.system;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AndroidMinorSystemSignalProvider_Factory implements Factory<AndroidMinorSystemSignalProvider> {
  private final Provider<Context> contextProvider;

  private AndroidMinorSystemSignalProvider_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AndroidMinorSystemSignalProvider get() {
    return newInstance(contextProvider.get());
  }

  public static AndroidMinorSystemSignalProvider_Factory create(Provider<Context> contextProvider) {
    return new AndroidMinorSystemSignalProvider_Factory(contextProvider);
  }

  /**
   * Takes no providers, so code that already holds a Context can build the signal provider
   * directly.
   */
  public static AndroidMinorSystemSignalProvider newInstance(Context context) {
    return new AndroidMinorSystemSignalProvider(context);
  }
}
