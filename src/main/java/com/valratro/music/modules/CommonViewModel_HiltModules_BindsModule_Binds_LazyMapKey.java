package com.valratro.music.modules;

/**
 * A Util class that contains a String that is used for the key of @IntoMap
 * @LazyClassKey(String).
 */
public final class CommonViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * The name to be used in a @LazyClassKey(String) that is the same as a
   * @Provides @IntoMap @StringKey(String) would be.
   */
  public static String lazyClassKeyName = "com.valratro.music.modules.CommonViewModel";

  // Keeps a reference to the view model type
  static CommonViewModel keepFieldType;
}
