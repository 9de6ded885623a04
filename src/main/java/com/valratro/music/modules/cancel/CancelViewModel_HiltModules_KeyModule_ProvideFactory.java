/*
 * Serves KeyModule's constant true as a boxed Boolean through the Factory interface. The factory
 * has no state, so create() returns one shared instance, held in a nested class that the JVM
 * initializes on first use.
 */
package com.valratro.music.modules.cancel;

import dagger.internal.Factory;

public final class CancelViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CancelViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CancelViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final CancelViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CancelViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
