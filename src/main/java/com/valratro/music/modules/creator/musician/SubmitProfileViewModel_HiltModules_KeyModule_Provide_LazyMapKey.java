package com.valratro.music.modules.creator.musician;

/**
 * Key-module counterpart of the binds-module key class.
 */
public final class SubmitProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Keeps a reference to the ViewModel type behind the lazy class key.
  static SubmitProfileViewModel keepFieldType;

  /**
   * Must match the binds-module key name for the same class.
   */
  public static String lazyClassKeyName = "com.valratro.music.modules.creator.musician.SubmitProfileViewModel";
}
