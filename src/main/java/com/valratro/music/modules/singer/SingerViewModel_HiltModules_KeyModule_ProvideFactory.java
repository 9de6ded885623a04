/*
 * Supplies the KeyModule boolean map entry for SingerViewModel. get() boxes the result of the
 * static provide(), which delegates to KeyModule.provide() and so always yields true.
 */
package com.valratro.music.modules.singer;

import dagger.internal.Factory;

public final class SingerViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SingerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The factory holds no state, so one shared instance serves every create() call; the holder
    // class builds it on first access.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SingerViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final SingerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SingerViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
