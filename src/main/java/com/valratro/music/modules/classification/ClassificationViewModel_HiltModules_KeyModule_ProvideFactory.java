/*
 * Exposes the true value from ClassificationViewModel_HiltModules.KeyModule as a Factory of boxed
 * Boolean. Because nothing varies between calls, create() returns a single instance kept in a
 * nested holder class that the JVM initializes lazily.
 */
package com.valratro.music.modules.classification;

import dagger.internal.Factory;

public final class ClassificationViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ClassificationViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ClassificationViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final ClassificationViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ClassificationViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
