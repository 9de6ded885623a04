/*
 * Keeps SceneViewModel's qualified class name as the string key for KeyModule's lazily keyed map
 * entry.
 */
package com.valratro.music.modules.scene;

public final class SceneViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.valratro.music.modules.scene.SceneViewModel";

  static SceneViewModel keepFieldType;
}
