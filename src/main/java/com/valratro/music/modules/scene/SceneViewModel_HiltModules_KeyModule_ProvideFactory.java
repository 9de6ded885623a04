/*
 * Supplies SceneViewModel's KeyModule entry as a Boolean Factory; get() and provide() both
 * delegate to KeyModule.provide(), which returns true.
 */
package com.valratro.music.modules.scene;

import dagger.internal.Factory;

public final class SceneViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SceneViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SceneViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder's class initialization runs once, so every create() call returns the same instance.
   */
  private static final class InstanceHolder {
    static final SceneViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SceneViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
