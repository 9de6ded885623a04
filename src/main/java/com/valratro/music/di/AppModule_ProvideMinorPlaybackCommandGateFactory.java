/*
 * Provides a MinorPlaybackCommandGate that needs no dependencies, so a single factory object is
 * shared through a lazily loaded holder class.
 */
package com.valratro.music.di;

import com.valratro.music.minor.usage.MinorPlaybackCommandGate;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideMinorPlaybackCommandGateFactory implements Factory<MinorPlaybackCommandGate> {
  @Override
  public MinorPlaybackCommandGate get() {
    return provideMinorPlaybackCommandGate();
  }

  public static AppModule_ProvideMinorPlaybackCommandGateFactory create() {
    // The JVM creates INSTANCE once, when InstanceHolder is first touched, so every create call
    // returns the same factory.
    return InstanceHolder.INSTANCE;
  }

  public static MinorPlaybackCommandGate provideMinorPlaybackCommandGate() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMinorPlaybackCommandGate());
  }

  private static final class InstanceHolder {
    static final AppModule_ProvideMinorPlaybackCommandGateFactory INSTANCE = new AppModule_ProvideMinorPlaybackCommandGateFactory();
  }
}
