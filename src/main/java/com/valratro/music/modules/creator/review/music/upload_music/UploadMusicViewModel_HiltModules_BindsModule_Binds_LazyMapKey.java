package com.valratro.music.modules.creator.review.music.upload_music;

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
public final class UploadMusicViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * This reference keeps UploadMusicViewModel from being removed by shrinking, because it is
   * looked up only by name.
   */
  @SuppressWarnings("unused")
  static UploadMusicViewModel keepFieldType;

  /**
   * Must equal UploadMusicViewModel's canonical name, including the upload_music package; update
   * it if the class moves.
   */
  public static String lazyClassKeyName = "com.valratro.music.modules.creator.review.music.upload_music.UploadMusicViewModel";
}
