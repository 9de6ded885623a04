/*
 * Exposes KeyModule's value through the Factory interface. get() boxes the boolean from provide(),
 * which forwards to KeyModule.provide() and therefore always yields true. create() returns one
 * shared instance.
 */
package com.valratro.music.modules.feedback;

import dagger.internal.Factory;

public final class FeedBackViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static FeedBackViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FeedBackViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: INSTANCE is built the first time create() touches this class, and the JVM's
   * class-initialization rules make that happen once.
   */
  private static final class InstanceHolder {
    static final FeedBackViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FeedBackViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
