package com.valratro.music.modules.album;

/**
 * A Util class that contains a String that is used for the key of @IntoMap
 * @LazyClassKey(String).
 */
public final class AlbumViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * The name to be used in a @LazyClassKey(String) that is the same as a
   * @Provides @IntoMap @StringKey(String) would be.
   */
  public static String lazyClassKeyName = "com.valratro.music.modules.album.AlbumViewModel";

  // Keeps a reference to the view model type
  static AlbumViewModel keepFieldType;
}
