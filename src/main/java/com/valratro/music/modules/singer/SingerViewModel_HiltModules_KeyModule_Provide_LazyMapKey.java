/*
 * Names SingerViewModel by its qualified class name as the lazy class key of the KeyModule map
 * entry.
 */
package com.valratro.music.modules.singer;

public final class SingerViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.valratro.music.modules.singer.SingerViewModel";

  static SingerViewModel keepFieldType;
}
