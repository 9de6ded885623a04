/*
 * Holds the same class-name key for KeyModule's map entry, and keepFieldType again only refers to
 * the type.
 */
package com.valratro.music.minor.ui;

public final class MinorContentViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.valratro.music.minor.ui.MinorContentViewModel";

  static MinorContentViewModel keepFieldType;
}
