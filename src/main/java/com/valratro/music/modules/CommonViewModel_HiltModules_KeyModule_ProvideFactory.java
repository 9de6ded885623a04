/*
 * Supplies the CommonViewModel map-key marker as a Factory<Boolean> whose get() boxes
 * KeyModule.provide(), which always returns true.
 */
package com.valratro.music.modules;

import dagger.internal.Factory;

public final class CommonViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CommonViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CommonViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Class initialisation of this holder builds the single shared instance lazily and thread-safely
   * on the first create() call.
   */
  private static final class InstanceHolder {
    static final CommonViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CommonViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
