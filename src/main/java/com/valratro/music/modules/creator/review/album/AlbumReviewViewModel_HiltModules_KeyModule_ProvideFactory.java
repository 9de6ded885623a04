/*
 * Wraps KeyModule.provide() as a Factory of Boolean that always yields true. create() returns a
 * single instance stored in a holder class, so that instance is built only when create() is first
 * called.
 */
package com.valratro.music.modules.creator.review.album;

import dagger.internal.Factory;

public final class AlbumReviewViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AlbumReviewViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AlbumReviewViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final AlbumReviewViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AlbumReviewViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
