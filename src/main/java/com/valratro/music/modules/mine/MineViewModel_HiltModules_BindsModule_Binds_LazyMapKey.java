/*
 * Holds MineViewModel's fully qualified class name as a string, matching the BindsModule map key.
 */
package com.valratro.music.modules.mine;

public final class MineViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static MineViewModel keepFieldType;

  public static String lazyClassKeyName =
      "com.valratro.music.modules.mine.MineViewModel";
}
