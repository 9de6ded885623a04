/*
 * Builds MinorAuthoritativePlaybackStarter from an eligibility coordinator, a canonical media
 * registry and a playback command gate. get resolves the three in that order and passes them to
 * the module, which constructs the starter; a null result throws.
 */
package com.valratro.music.di;

import com.valratro.music.minor.playback.MinorAuthoritativePlaybackStarter;
import com.valratro.music.minor.playback.MinorCanonicalMediaRegistry;
import com.valratro.music.minor.playback.MinorPlaybackEligibilityCoordinator;
import com.valratro.music.minor.usage.MinorPlaybackCommandGate;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideMinorAuthoritativePlaybackStarterFactory implements Factory<MinorAuthoritativePlaybackStarter> {
  /**
   * The eligibility coordinator type also goes to CommonViewModel through its factory.
   */
  private final Provider<MinorPlaybackEligibilityCoordinator> eligibilityProvider;

  private final Provider<MinorCanonicalMediaRegistry> registryProvider;

  /**
   * This gate has the same type as the one the media session factory receives.
   */
  private final Provider<MinorPlaybackCommandGate> playbackCommandGateProvider;

  private AppModule_ProvideMinorAuthoritativePlaybackStarterFactory(
      Provider<MinorPlaybackEligibilityCoordinator> eligibilityProvider,
      Provider<MinorCanonicalMediaRegistry> registryProvider,
      Provider<MinorPlaybackCommandGate> playbackCommandGateProvider) {
    this.eligibilityProvider = eligibilityProvider;
    this.registryProvider = registryProvider;
    this.playbackCommandGateProvider = playbackCommandGateProvider;
  }

  @Override
  public MinorAuthoritativePlaybackStarter get() {
    // An exception from any provider stops the call before the module runs, and the providers
    // after it are not resolved.
    return provideMinorAuthoritativePlaybackStarter(eligibilityProvider.get(), registryProvider.get(), playbackCommandGateProvider.get());
  }

  public static AppModule_ProvideMinorAuthoritativePlaybackStarterFactory create(
      Provider<MinorPlaybackEligibilityCoordinator> eligibilityProvider,
      Provider<MinorCanonicalMediaRegistry> registryProvider,
      Provider<MinorPlaybackCommandGate> playbackCommandGateProvider) {
    return new AppModule_ProvideMinorAuthoritativePlaybackStarterFactory(eligibilityProvider, registryProvider, playbackCommandGateProvider);
  }

  public static MinorAuthoritativePlaybackStarter provideMinorAuthoritativePlaybackStarter(
      MinorPlaybackEligibilityCoordinator eligibility,
      MinorCanonicalMediaRegistry registry,
      MinorPlaybackCommandGate playbackCommandGate) {
    // The static form takes the three collaborators directly and skips the providers; a null from
    // the module raises a NullPointerException.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMinorAuthoritativePlaybackStarter(eligibility, registry, playbackCommandGate));
  }
}
