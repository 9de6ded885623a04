/*
 * Supplies a PinCipher from AppModule's providePinCipher, which takes no arguments, so this
 * factory holds no state and one shared instance serves every caller.
 */
package com.valratro.music.di;

import com.valratro.music.minor.data.PinCipher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvidePinCipherFactory implements Factory<PinCipher> {
  @Override
  public PinCipher get() {
    return providePinCipher();
  }

  public static AppModule_ProvidePinCipherFactory create() {
    // The holder class is initialised on first access, and the JVM runs that once, so every caller
    // gets the same factory.
    return InstanceHolder.INSTANCE;
  }

  public static PinCipher providePinCipher() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.providePinCipher());
  }

  private static final class InstanceHolder {
    static final AppModule_ProvidePinCipherFactory INSTANCE = new AppModule_ProvidePinCipherFactory();
  }
}
