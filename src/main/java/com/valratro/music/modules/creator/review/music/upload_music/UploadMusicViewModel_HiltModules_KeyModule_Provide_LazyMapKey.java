package com.valratro.music.modules.creator.review.music.upload_music;

/**
 * A generated key that can be used to look up a map of instances within a generated component. The
 * map can be obtained via a binding such as:
 * <pre><code>
 * {@literal @}Provides
 * {@literal @}LazyClassKey(Key.class)
 * {@literal @}IntoMap
 * static SomeObject provideSomeObject() {
 *   return new SomeObject();
 * }
 * </code></pre>
 * Then your injection site can look like:
 * <pre><code>
 * {@literal @}Inject
 * SomeClass({@literal Map<String, Lazy<SomeObject>>} myMap) {
 *   myMap.get(Key.class.getCanonicalName()).get();  // SomeObject
 * }
 * </code></pre>
 */
public final class UploadMusicViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * The reference keeps UploadMusicViewModel through shrinking, since the map is keyed by its name
   * string.
   */
  @SuppressWarnings("unused")
  static UploadMusicViewModel keepFieldType;

  /**
   * Must match UploadMusicViewModel's canonical name exactly, or the key entry cannot be found.
   */
  public static String lazyClassKeyName = "com.valratro.music.modules.creator.review.music.upload_music.UploadMusicViewModel";
}
