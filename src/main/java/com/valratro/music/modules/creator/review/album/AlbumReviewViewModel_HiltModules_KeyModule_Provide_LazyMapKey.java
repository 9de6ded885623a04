package com.valratro.music.modules.creator.review.album;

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
public final class AlbumReviewViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * The reference keeps AlbumReviewViewModel through shrinking, since the map key is only its name
   * string.
   */
  @SuppressWarnings("unused")
  static AlbumReviewViewModel keepFieldType;

  /**
   * Must match AlbumReviewViewModel's canonical name exactly, or the key lookup fails.
   */
  public static String lazyClassKeyName = "com.valratro.music.modules.creator.review.album.AlbumReviewViewModel";
}
