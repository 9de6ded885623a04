/*
 * Keeps SearchViewModel's qualified class name as the string key for BindsModule's lazily keyed
 * map entry.
 */
package com.valratro.music.modules.search;

public final class SearchViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.valratro.music.modules.search.SearchViewModel";

  static SearchViewModel keepFieldType;
}
