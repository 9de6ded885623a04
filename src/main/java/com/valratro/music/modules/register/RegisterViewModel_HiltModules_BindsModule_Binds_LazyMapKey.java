/*
 * Keeps RegisterViewModel's qualified class name as the string key for BindsModule's lazily keyed
 * map entry.
 */
package com.valratro.music.modules.register;

public final class RegisterViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.valratro.music.modules.register.RegisterViewModel";

  static RegisterViewModel keepFieldType;
}
