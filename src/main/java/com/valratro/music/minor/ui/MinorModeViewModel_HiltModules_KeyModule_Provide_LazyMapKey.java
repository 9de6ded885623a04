/*
 * Holds the matching class-name key for KeyModule's entry, and keepFieldType only refers to the
 * type.
 */
package com.valratro.music.minor.ui;

public final class MinorModeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.valratro.music.minor.ui.MinorModeViewModel";

  static MinorModeViewModel keepFieldType;
}
