/*
 * Holds the view model's fully qualified class name as a string, matching the BindsModule map key.
 */
package com.valratro.music.modules.feedback;

public final class FeedBackViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Never assigned here, so it stays null.
   */
  static FeedBackViewModel keepFieldType;

  public static String lazyClassKeyName =
      "com.valratro.music.modules.feedback.FeedBackViewModel";
}
