/*
 * Supplies the Boolean from KeyModule.provide() as a Dagger Factory. create() returns one shared
 * instance held in a nested class, which the JVM initializes lazily on first access.
 */
package com.valratro.music.modules.creator.musician.verify;

import dagger.internal.Factory;

public final class VerifyViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static VerifyViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return VerifyViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final VerifyViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new VerifyViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
