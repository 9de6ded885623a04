/*
 * Offers the CreateAlbumViewModel map-key marker as a Factory<Boolean>; get() boxes
 * KeyModule.provide(), which always returns true.
 */
package com.valratro.music.modules.album.create;

import dagger.internal.Factory;

public final class CreateAlbumViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CreateAlbumViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CreateAlbumViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder is initialised on first access, so create() builds the single shared instance
   * lazily.
   */
  private static final class InstanceHolder {
    static final CreateAlbumViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CreateAlbumViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
