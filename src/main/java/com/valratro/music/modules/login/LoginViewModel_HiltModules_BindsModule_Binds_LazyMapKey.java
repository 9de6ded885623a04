/*
 * Holds LoginViewModel's fully qualified class name as a string, matching the BindsModule map key.
 */
package com.valratro.music.modules.login;

public final class LoginViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static LoginViewModel keepFieldType;

  public static String lazyClassKeyName =
      "com.valratro.music.modules.login.LoginViewModel";
}
