/*
 * Holds HomeViewModel's fully qualified class name as a string, matching the KeyModule map key.
 */
package com.valratro.music.modules.home;

public final class HomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static HomeViewModel keepFieldType;

  public static String lazyClassKeyName =
      "com.valratro.music.modules.home.HomeViewModel";
}
