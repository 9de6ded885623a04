package com.valratro.music.modules.creator.review.album;

/**
 * A generated key that can be used to look up a map of instances within a generated component. The
 * map can be obtained via a binding such as:
 * <pre><code>
 * {@literal @}Binds
 * {@literal @}LazyClassKey(Key.class)
 * {@literal @}IntoMap
 * abstract SomeBinding bindSomeBinding(SomeImpl impl)
 * </code></pre>
 * Then your injection site can look like:
 * <pre><code>
 * {@literal @}Inject
 * SomeClass({@literal Map<String, Lazy<SomeBinding>>} myMap) {
 *   myMap.get(Key.class.getCanonicalName()).get();  // SomeBinding
 * }
 * </code></pre>
 */
public final class AlbumReviewViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * This reference stops shrinking from removing AlbumReviewViewModel, which lookups reach only by
   * name.
   */
  @SuppressWarnings("unused")
  static AlbumReviewViewModel keepFieldType;

  /**
   * Must equal AlbumReviewViewModel's canonical name; moving or renaming the class requires
   * updating it.
   */
  public static String lazyClassKeyName = "com.valratro.music.modules.creator.review.album.AlbumReviewViewModel";
}
