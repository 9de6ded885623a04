/*
 * Holds the BindsModule map key as a class-name string. The keepFieldType field only refers to the
 * view model type.
 */
package com.valratro.music.minor.ui;

public final class MinorModeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.valratro.music.minor.ui.MinorModeViewModel";

  static MinorModeViewModel keepFieldType;
}
