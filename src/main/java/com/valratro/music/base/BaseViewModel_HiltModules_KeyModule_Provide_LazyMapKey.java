/*
 * Same pairing as the BindsModule key holder, here for KeyModule's provide entry.
 */
package com.valratro.music.base;

public final class BaseViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.valratro.music.base.BaseViewModel";

  static BaseViewModel keepFieldType;
}
