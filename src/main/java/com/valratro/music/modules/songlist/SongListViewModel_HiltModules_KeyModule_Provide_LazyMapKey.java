/*
 * Names SongListViewModel by its qualified class name as the lazy class key of the KeyModule map
 * entry.
 */
package com.valratro.music.modules.songlist;

public final class SongListViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.valratro.music.modules.songlist.SongListViewModel";

  static SongListViewModel keepFieldType;
}
