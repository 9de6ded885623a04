/*
 * Keeps the fully qualified WXEntryViewModel class name as the key string.
 */
package com.valratro.music.wxapi;

public final class WXEntryViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static WXEntryViewModel keepFieldType;

  public static String lazyClassKeyName = "com.valratro.music.wxapi.WXEntryViewModel";
}
