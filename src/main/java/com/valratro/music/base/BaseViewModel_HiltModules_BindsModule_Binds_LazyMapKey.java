/*
 * Pairs BaseViewModel's fully qualified name string with a static field typed as BaseViewModel.
 */
package com.valratro.music.base;

public final class BaseViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.valratro.music.base.BaseViewModel";

  static BaseViewModel keepFieldType;
}
