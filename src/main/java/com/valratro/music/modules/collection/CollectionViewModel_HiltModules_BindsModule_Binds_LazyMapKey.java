package com.valratro.music.modules.collection;

/**
 * Holds the lazy key as a class-name string.
 */
public final class CollectionViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Keeps a reference to the ViewModel type behind the lazy class key.
  static CollectionViewModel keepFieldType;

  /**
   * Must equal the class's fully qualified name; a rename without changing this breaks the lookup.
   */
  public static String lazyClassKeyName = "com.valratro.music.modules.collection.CollectionViewModel";
}
