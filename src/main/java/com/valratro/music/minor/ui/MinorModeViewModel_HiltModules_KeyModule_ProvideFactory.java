/*
 * Wraps KeyModule's true value in a factory: get() boxes whatever provide() forwards from
 * KeyModule.provide(). The factory has no state, so create() always returns one instance held in a
 * lazily initialized holder.
 */
package com.valratro.music.minor.ui;

import dagger.internal.Factory;

public final class MinorModeViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MinorModeViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MinorModeViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final MinorModeViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MinorModeViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
