/*
 * Produces a MinorPlayerMutationBoundary from six collaborators: the session provider, the mode
 * repository, the canonical media registry, the eligibility coordinator, the playback command gate
 * and the authoritative playback starter. create() captures one provider for each. get() resolves
 * them in that order and forwards them to the static provide method. That method delegates to
 * AppModule.INSTANCE and turns a null result into a NullPointerException.
 */
package com.valratro.music.di;

import com.valratro.music.minor.data.MinorModeRepository;
import com.valratro.music.minor.network.MinorSessionProvider;
import com.valratro.music.minor.playback.MinorAuthoritativePlaybackStarter;
import com.valratro.music.minor.playback.MinorCanonicalMediaRegistry;
import com.valratro.music.minor.playback.MinorPlaybackEligibilityCoordinator;
import com.valratro.music.minor.playback.MinorPlayerMutationBoundary;
import com.valratro.music.minor.usage.MinorPlaybackCommandGate;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideMinorPlayerMutationBoundaryFactory implements Factory<MinorPlayerMutationBoundary> {
  /**
   * The field name repeats the word Provider because the injected type is itself
   * MinorSessionProvider. The field holds a provider of that object, not the object itself.
   */
  private final Provider<MinorSessionProvider> sessionProviderProvider;

  private final Provider<MinorModeRepository> repositoryProvider;

  private final Provider<MinorCanonicalMediaRegistry> mediaRegistryProvider;

  private final Provider<MinorPlaybackEligibilityCoordinator> eligibilityProvider;

  private final Provider<MinorPlaybackCommandGate> playbackCommandGateProvider;

  private final Provider<MinorAuthoritativePlaybackStarter> authoritativeStarterProvider;

  private AppModule_ProvideMinorPlayerMutationBoundaryFactory(
      Provider<MinorSessionProvider> sessionProviderProvider,
      Provider<MinorModeRepository> repositoryProvider,
      Provider<MinorCanonicalMediaRegistry> mediaRegistryProvider,
      Provider<MinorPlaybackEligibilityCoordinator> eligibilityProvider,
      Provider<MinorPlaybackCommandGate> playbackCommandGateProvider,
      Provider<MinorAuthoritativePlaybackStarter> authoritativeStarterProvider) {
    this.sessionProviderProvider = sessionProviderProvider;
    this.repositoryProvider = repositoryProvider;
    this.mediaRegistryProvider = mediaRegistryProvider;
    this.eligibilityProvider = eligibilityProvider;
    this.playbackCommandGateProvider = playbackCommandGateProvider;
    this.authoritativeStarterProvider = authoritativeStarterProvider;
  }

  @Override
  public MinorPlayerMutationBoundary get() {
    // Each call resolves all six providers afresh, and this factory keeps no cached boundary.
    // Whether dependents share one instance therefore depends on the providers and on AppModule.
    return provideMinorPlayerMutationBoundary(sessionProviderProvider.get(), repositoryProvider.get(), mediaRegistryProvider.get(), eligibilityProvider.get(), playbackCommandGateProvider.get(), authoritativeStarterProvider.get());
  }

  public static AppModule_ProvideMinorPlayerMutationBoundaryFactory create(
      Provider<MinorSessionProvider> sessionProviderProvider,
      Provider<MinorModeRepository> repositoryProvider,
      Provider<MinorCanonicalMediaRegistry> mediaRegistryProvider,
      Provider<MinorPlaybackEligibilityCoordinator> eligibilityProvider,
      Provider<MinorPlaybackCommandGate> playbackCommandGateProvider,
      Provider<MinorAuthoritativePlaybackStarter> authoritativeStarterProvider) {
    return new AppModule_ProvideMinorPlayerMutationBoundaryFactory(sessionProviderProvider, repositoryProvider, mediaRegistryProvider, eligibilityProvider, playbackCommandGateProvider, authoritativeStarterProvider);
  }

  /**
   * This method takes already-resolved objects, so it can be called without a factory. Its
   * parameter order is the same as the AppModule method it forwards to.
   */
  public static MinorPlayerMutationBoundary provideMinorPlayerMutationBoundary(
      MinorSessionProvider sessionProvider, MinorModeRepository repository,
      MinorCanonicalMediaRegistry mediaRegistry,
      MinorPlaybackEligibilityCoordinator eligibility,
      MinorPlaybackCommandGate playbackCommandGate,
      MinorAuthoritativePlaybackStarter authoritativeStarter) {
    // No argument is null-checked here; only the returned boundary is checked.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMinorPlayerMutationBoundary(sessionProvider, repository, mediaRegistry, eligibility, playbackCommandGate, authoritativeStarter));
  }
}
