/*
 * Presents KeyModule.provide() as a Factory of Boolean that returns true on every get(). create()
 * always returns the one instance kept in InstanceHolder, which the JVM creates on first use
 * through class initialization.
 */
package com.valratro.music.modules.creator.review.music.upload_music;

import dagger.internal.Factory;

public final class UploadMusicViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static UploadMusicViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return UploadMusicViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final UploadMusicViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new UploadMusicViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
