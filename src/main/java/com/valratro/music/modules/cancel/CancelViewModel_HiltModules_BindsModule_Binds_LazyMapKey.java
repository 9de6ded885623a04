package com.valratro.music.modules.cancel;

/**
 * Holds the lazy key's class name as a string.
 */
public final class CancelViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Keeps a reference to the ViewModel type behind the lazy class key.
  static CancelViewModel keepFieldType;

  /**
   * Must stay equal to the fully qualified class name, or the key no longer matches.
   */
  public static String lazyClassKeyName = "com.valratro.music.modules.cancel.CancelViewModel";
}
