package com.valratro.music.modules.classification;

/**
 * Stores the lazy key as a class-name string.
 */
public final class ClassificationViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Keeps a reference to the ViewModel type behind the lazy class key.
  static ClassificationViewModel keepFieldType;

  /**
   * Must match the class's fully qualified name exactly, or the key lookup fails.
   */
  public static String lazyClassKeyName = "com.valratro.music.modules.classification.ClassificationViewModel";
}
