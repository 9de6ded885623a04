/*
 * Supplies a MinorSessionCipher that needs no inputs. get() calls the static provide method, which
 * forwards to AppModule.INSTANCE and rejects null.
 */
package com.valratro.music.di;

import com.valratro.music.minor.data.MinorSessionCipher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideMinorSessionCipherFactory implements Factory<MinorSessionCipher> {
  @Override
  public MinorSessionCipher get() {
    return provideMinorSessionCipher();
  }

  public static AppModule_ProvideMinorSessionCipherFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static MinorSessionCipher provideMinorSessionCipher() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMinorSessionCipher());
  }

  /**
   * In the holder idiom, the single factory instance is created the first time create() touches
   * InstanceHolder. The JVM runs that class initialization once.
   */
  private static final class InstanceHolder {
    static final AppModule_ProvideMinorSessionCipherFactory INSTANCE = new AppModule_ProvideMinorSessionCipherFactory();
  }
}
