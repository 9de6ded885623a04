/*
 * Fills the four dependency fields of a MainActivity for Dagger's members injection. Providers for
 * the repository, navigation signal, protection gate and enforcement coordinator are passed in
 * once through create and kept for the life of the injector. Each injectMembers call pulls a value
 * from every provider and passes it to the matching static setter, which writes the activity's
 * field directly.
 */
package com.valratro.music;

import com.valratro.music.minor.data.MinorModeRepository;
import com.valratro.music.minor.system.MinorProtectionGate;
import com.valratro.music.minor.ui.MinorNavigationSignal;
import com.valratro.music.minor.usage.MinorEnforcementCoordinator;

import dagger.MembersInjector;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  // These are kept as providers rather than values, so get() runs again on each injection and the
  // provider decides whether instances are shared.
  private final Provider<MinorModeRepository> minorModeRepositoryProvider;

  private final Provider<MinorNavigationSignal> minorNavigationSignalProvider;

  private final Provider<MinorProtectionGate> minorProtectionGateProvider;

  private final Provider<MinorEnforcementCoordinator> minorEnforcementProvider;

  private MainActivity_MembersInjector(Provider<MinorModeRepository> minorModeRepositoryProvider,
      Provider<MinorNavigationSignal> minorNavigationSignalProvider,
      Provider<MinorProtectionGate> minorProtectionGateProvider,
      Provider<MinorEnforcementCoordinator> minorEnforcementProvider) {
    this.minorModeRepositoryProvider = minorModeRepositoryProvider;
    this.minorNavigationSignalProvider = minorNavigationSignalProvider;
    this.minorProtectionGateProvider = minorProtectionGateProvider;
    this.minorEnforcementProvider = minorEnforcementProvider;
  }

  // The order is fixed: repository, signal, gate, then enforcement. A null from a provider is
  // stored as is, since nothing here checks it.
  @Override
  public void injectMembers(MainActivity instance) {
    injectMinorModeRepository(instance, minorModeRepositoryProvider.get());
    injectMinorNavigationSignal(instance, minorNavigationSignalProvider.get());
    injectMinorProtectionGate(instance, minorProtectionGateProvider.get());
    injectMinorEnforcement(instance, minorEnforcementProvider.get());
  }

  // This is the only way to build the injector, as the constructor is private.
  public static MembersInjector<MainActivity> create(
      Provider<MinorModeRepository> minorModeRepositoryProvider,
      Provider<MinorNavigationSignal> minorNavigationSignalProvider,
      Provider<MinorProtectionGate> minorProtectionGateProvider,
      Provider<MinorEnforcementCoordinator> minorEnforcementProvider) {
    return new MainActivity_MembersInjector(minorModeRepositoryProvider, minorNavigationSignalProvider, minorProtectionGateProvider, minorEnforcementProvider);
  }

  // Each setter assigns one field and leaves the others untouched, so a single dependency can be
  // set on its own.
  public static void injectMinorModeRepository(MainActivity instance,
      MinorModeRepository minorModeRepository) {
    instance.minorModeRepository = minorModeRepository;
  }

  public static void injectMinorNavigationSignal(MainActivity instance,
      MinorNavigationSignal minorNavigationSignal) {
    instance.minorNavigationSignal = minorNavigationSignal;
  }

  public static void injectMinorProtectionGate(MainActivity instance,
      MinorProtectionGate minorProtectionGate) {
    instance.minorProtectionGate = minorProtectionGate;
  }

  public static void injectMinorEnforcement(MainActivity instance,
      MinorEnforcementCoordinator minorEnforcement) {
    instance.minorEnforcement = minorEnforcement;
  }
}
