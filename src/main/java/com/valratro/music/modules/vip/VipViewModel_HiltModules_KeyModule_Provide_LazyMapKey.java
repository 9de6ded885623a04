/*
 * Names VipViewModel by its qualified class name as the lazy class key of the KeyModule entry.
 */
package com.valratro.music.modules.vip;

public final class VipViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.valratro.music.modules.vip.VipViewModel";

  static VipViewModel keepFieldType;
}
