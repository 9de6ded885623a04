/*
 * Holds WXEntryViewModel's fully qualified class name as a string map key.
 */
package com.valratro.music.wxapi;

public final class WXEntryViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static WXEntryViewModel keepFieldType;

  public static String lazyClassKeyName = "com.valratro.music.wxapi.WXEntryViewModel";
}
