/*
 * Wraps SubmitProfileViewModel_HiltModules.KeyModule's constant true as a Factory of boxed
 * Boolean. Since the result never changes, create() always returns the same stateless instance,
 * which the nested holder class builds lazily on first access.
 */
package com.valratro.music.modules.creator.musician;

import dagger.internal.Factory;

public final class SubmitProfileViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SubmitProfileViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SubmitProfileViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final SubmitProfileViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SubmitProfileViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
