package com.valratro.music.modules.cancel;

/**
 * Key-module twin of the binds-module key class.
 */
public final class CancelViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Keeps a reference to the ViewModel type behind the lazy class key.
  static CancelViewModel keepFieldType;

  /**
   * Must match the binds-module key name for the same class.
   */
  public static String lazyClassKeyName = "com.valratro.music.modules.cancel.CancelViewModel";
}
