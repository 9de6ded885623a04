package com.valratro.music.modules.creator.musician.verify;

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
public final class VerifyViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * The field references the type so class shrinking keeps VerifyViewModel, which is reached only
   * by its name string.
   */
  @SuppressWarnings("unused")
  static VerifyViewModel keepFieldType;

  /**
   * This must equal VerifyViewModel's canonical name; renaming or moving the class without
   * updating it breaks map lookup.
   */
  public static String lazyClassKeyName = "com.valratro.music.modules.creator.musician.verify.VerifyViewModel";
}
