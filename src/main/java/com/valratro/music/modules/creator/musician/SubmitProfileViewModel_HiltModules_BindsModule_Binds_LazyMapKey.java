package com.valratro.music.modules.creator.musician;

/**
 * Stores the lazy key as a class-name string.
 */
public final class SubmitProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Keeps a reference to the ViewModel type behind the lazy class key.
  static SubmitProfileViewModel keepFieldType;

  /**
   * Must equal the fully qualified class name, including the creator.musician package.
   */
  public static String lazyClassKeyName = "com.valratro.music.modules.creator.musician.SubmitProfileViewModel";
}
