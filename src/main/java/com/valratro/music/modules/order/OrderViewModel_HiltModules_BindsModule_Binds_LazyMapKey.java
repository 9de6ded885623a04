/*
 * Keeps OrderViewModel's qualified class name as the string key for BindsModule's lazily keyed map
 * entry.
 */
package com.valratro.music.modules.order;

public final class OrderViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.valratro.music.modules.order.OrderViewModel";

  static OrderViewModel keepFieldType;
}
