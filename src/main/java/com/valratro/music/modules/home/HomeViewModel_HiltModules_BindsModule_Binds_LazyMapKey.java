/*
 * Holds HomeViewModel's fully qualified class name as a string, matching the BindsModule map key.
 */
package com.valratro.music.modules.home;

public final class HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static HomeViewModel keepFieldType;

  public static String lazyClassKeyName =
      "com.valratro.music.modules.home.HomeViewModel";
}
