/*
 * Names VipViewModel by its qualified class name as the lazy class key of the BindsModule entry.
 */
package com.valratro.music.modules.vip;

public final class VipViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.valratro.music.modules.vip.VipViewModel";

  static VipViewModel keepFieldType;
}
