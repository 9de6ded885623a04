/*
 * Supplies the module's AudioAttributes; with no dependencies one shared factory is enough, and
 * each get calls the module afresh, throwing if it returns null.
 */
package com.valratro.music.di;

import androidx.media3.common.AudioAttributes;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideAudioAttributesFactory implements Factory<AudioAttributes> {
  @Override
  public AudioAttributes get() {
    return provideAudioAttributes();
  }

  public static AppModule_ProvideAudioAttributesFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AudioAttributes provideAudioAttributes() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAudioAttributes());
  }

  /**
   * The holder is initialised on the first create call, so Java class-initialisation rules make
   * the singleton lazy and thread-safe.
   */
  private static final class InstanceHolder {
    static final AppModule_ProvideAudioAttributesFactory INSTANCE = new AppModule_ProvideAudioAttributesFactory();
  }
}
