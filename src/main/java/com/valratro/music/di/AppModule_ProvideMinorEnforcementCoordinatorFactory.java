/*
 * Builds a MinorEnforcementCoordinator from nine dependencies, each held as a provider and
 * resolved only when get runs. get draws them in constructor order and hands them to the shared
 * AppModule instance through the static provide method, which throws NullPointerException on a
 * null result. Several inputs, such as the playback controller and the command gate, have
 * factories of their own, so building a coordinator can also build those objects, depending on
 * what the passed providers do.
 */
package com.valratro.music.di;

import com.valratro.music.minor.data.GuardianPinStore;
import com.valratro.music.minor.data.MinorModeRepository;
import com.valratro.music.minor.network.MinorSessionProvider;
import com.valratro.music.minor.policy.TrustedClock;
import com.valratro.music.minor.usage.MinorEnforcementCoordinator;
import com.valratro.music.minor.usage.MinorParentSettingsMutator;
import com.valratro.music.minor.usage.MinorPlaybackCommandGate;
import com.valratro.music.minor.usage.MinorPlaybackController;
import com.valratro.music.minor.usage.MinorUsageTracker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class AppModule_ProvideMinorEnforcementCoordinatorFactory implements Factory<MinorEnforcementCoordinator> {
  private final Provider<MinorModeRepository> repositoryProvider;

  private final Provider<MinorSessionProvider> providerProvider;

  private final Provider<TrustedClock> trustedClockProvider;

  private final Provider<MinorUsageTracker> usageTrackerProvider;

  /**
   * The mode repository and parent settings mutator factories also take a GuardianPinStore
   * provider, so all three share one store only if the providers passed in return the same object.
   */
  private final Provider<GuardianPinStore> guardianPinStoreProvider;

  private final Provider<MinorParentSettingsMutator> parentSettingsProvider;

  private final Provider<MinorPlaybackController> playbackProvider;

  private final Provider<MinorPlaybackCommandGate> playbackCommandGateProvider;

  /**
   * The CoroutineScope is resolved like any other dependency, so the coordinator receives whatever
   * scope the supplying provider returns rather than one made here.
   */
  private final Provider<CoroutineScope> scopeProvider;

  /**
   * All nine parameter types differ, so if the order in the constructor, create and get ever falls
   * out of step, the code fails to compile instead of wiring the wrong object.
   */
  private AppModule_ProvideMinorEnforcementCoordinatorFactory(
      Provider<MinorModeRepository> repositoryProvider,
      Provider<MinorSessionProvider> providerProvider,
      Provider<TrustedClock> trustedClockProvider,
      Provider<MinorUsageTracker> usageTrackerProvider,
      Provider<GuardianPinStore> guardianPinStoreProvider,
      Provider<MinorParentSettingsMutator> parentSettingsProvider,
      Provider<MinorPlaybackController> playbackProvider,
      Provider<MinorPlaybackCommandGate> playbackCommandGateProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.repositoryProvider = repositoryProvider;
    this.providerProvider = providerProvider;
    this.trustedClockProvider = trustedClockProvider;
    this.usageTrackerProvider = usageTrackerProvider;
    this.guardianPinStoreProvider = guardianPinStoreProvider;
    this.parentSettingsProvider = parentSettingsProvider;
    this.playbackProvider = playbackProvider;
    this.playbackCommandGateProvider = playbackCommandGateProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public MinorEnforcementCoordinator get() {
    // Providers are resolved in argument order, from repository to scope, so a provider that
    // throws stops the later ones from being asked. Every call yields a new coordinator with
    // freshly resolved inputs.
    return provideMinorEnforcementCoordinator(repositoryProvider.get(), providerProvider.get(), trustedClockProvider.get(), usageTrackerProvider.get(), guardianPinStoreProvider.get(), parentSettingsProvider.get(), playbackProvider.get(), playbackCommandGateProvider.get(), scopeProvider.get());
  }

  public static AppModule_ProvideMinorEnforcementCoordinatorFactory create(
      Provider<MinorModeRepository> repositoryProvider,
      Provider<MinorSessionProvider> providerProvider,
      Provider<TrustedClock> trustedClockProvider,
      Provider<MinorUsageTracker> usageTrackerProvider,
      Provider<GuardianPinStore> guardianPinStoreProvider,
      Provider<MinorParentSettingsMutator> parentSettingsProvider,
      Provider<MinorPlaybackController> playbackProvider,
      Provider<MinorPlaybackCommandGate> playbackCommandGateProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new AppModule_ProvideMinorEnforcementCoordinatorFactory(repositoryProvider, providerProvider, trustedClockProvider, usageTrackerProvider, guardianPinStoreProvider, parentSettingsProvider, playbackProvider, playbackCommandGateProvider, scopeProvider);
  }

  /**
   * This method can be called directly with objects that are already built, bypassing the
   * providers, and all nine arguments pass unchanged to the module method.
   */
  public static MinorEnforcementCoordinator provideMinorEnforcementCoordinator(
      MinorModeRepository repository, MinorSessionProvider provider, TrustedClock trustedClock,
      MinorUsageTracker usageTracker, GuardianPinStore guardianPinStore,
      MinorParentSettingsMutator parentSettings, MinorPlaybackController playback,
      MinorPlaybackCommandGate playbackCommandGate, CoroutineScope scope) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMinorEnforcementCoordinator(repository, provider, trustedClock, usageTracker, guardianPinStore, parentSettings, playback, playbackCommandGate, scope));
  }
}
