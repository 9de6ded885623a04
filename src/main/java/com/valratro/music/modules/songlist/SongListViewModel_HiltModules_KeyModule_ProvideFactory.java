/*
 * Supplies the KeyModule boolean map entry for SongListViewModel. get() boxes the result of the
 * static provide(), which delegates to KeyModule.provide() and so always yields true.
 */
package com.valratro.music.modules.songlist;

import dagger.internal.Factory;

public final class SongListViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SongListViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The factory holds no state, so one shared instance serves every create() call; the holder
    // class builds it on first access.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SongListViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final SongListViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SongListViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
