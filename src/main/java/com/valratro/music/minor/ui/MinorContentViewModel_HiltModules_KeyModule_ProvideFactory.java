/*
 * Exposes KeyModule's true value as a Dagger factory: get() boxes the result of provide(), which
 * simply forwards to KeyModule.provide(). The factory has no state, so create() returns a single
 * shared instance kept in a lazily loaded holder class.
 */
package com.valratro.music.minor.ui;

import dagger.internal.Factory;

public final class MinorContentViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MinorContentViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MinorContentViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final MinorContentViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MinorContentViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
