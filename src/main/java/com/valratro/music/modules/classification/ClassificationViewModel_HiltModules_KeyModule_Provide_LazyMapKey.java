package com.valratro.music.modules.classification;

/**
 * Key-module counterpart of the binds-module key class.
 */
public final class ClassificationViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Keeps a reference to the ViewModel type behind the lazy class key.
  static ClassificationViewModel keepFieldType;

  /**
   * Must stay equal to the binds-module key name for the same class.
   */
  public static String lazyClassKeyName = "com.valratro.music.modules.classification.ClassificationViewModel";
}
