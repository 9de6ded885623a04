package com.valratro.music.modules.creator.musician.verify;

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
public final class VerifyViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * The field keeps VerifyViewModel from being removed by shrinking, since lookups use only its
   * name.
   */
  @SuppressWarnings("unused")
  static VerifyViewModel keepFieldType;

  /**
   * Must match VerifyViewModel's canonical name exactly, or the key entry is not found.
   */
  public static String lazyClassKeyName = "com.valratro.music.modules.creator.musician.verify.VerifyViewModel";
}
