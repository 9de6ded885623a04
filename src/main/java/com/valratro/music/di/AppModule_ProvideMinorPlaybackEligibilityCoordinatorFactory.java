/*
 * Creates the MinorPlaybackEligibilityCoordinator from a session provider, the minor API service,
 * the eligibility playback boundary, the playback command gate and a coroutine scope. get resolves
 * the five providers in that order and delegates, through the static provide method, to the shared
 * AppModule instance, whose result must not be null. The canonical media registry factory takes
 * this coordinator as an input, so any provider chain that yields a registry also reaches the
 * boundary and, through it, the ExoPlayer provider.
 */
package com.valratro.music.di;

import com.valratro.music.minor.network.MinorApiService;
import com.valratro.music.minor.network.MinorSessionProvider;
import com.valratro.music.minor.playback.MinorEligibilityPlaybackBoundary;
import com.valratro.music.minor.playback.MinorPlaybackEligibilityCoordinator;
import com.valratro.music.minor.usage.MinorPlaybackCommandGate;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class AppModule_ProvideMinorPlaybackEligibilityCoordinatorFactory implements Factory<MinorPlaybackEligibilityCoordinator> {
  private final Provider<MinorSessionProvider> providerProvider;

  private final Provider<MinorApiService> apiProvider;

  private final Provider<MinorEligibilityPlaybackBoundary> playbackProvider;

  private final Provider<MinorPlaybackCommandGate> minorPlaybackCommandGateProvider;

  private final Provider<CoroutineScope> scopeProvider;

  /**
   * All five parameter types differ, so any reordering between constructor, create and get fails
   * to compile rather than wiring the wrong object.
   */
  private AppModule_ProvideMinorPlaybackEligibilityCoordinatorFactory(
      Provider<MinorSessionProvider> providerProvider, Provider<MinorApiService> apiProvider,
      Provider<MinorEligibilityPlaybackBoundary> playbackProvider,
      Provider<MinorPlaybackCommandGate> minorPlaybackCommandGateProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.providerProvider = providerProvider;
    this.apiProvider = apiProvider;
    this.playbackProvider = playbackProvider;
    this.minorPlaybackCommandGateProvider = minorPlaybackCommandGateProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public MinorPlaybackEligibilityCoordinator get() {
    // The command gate comes from its own provider on each call. When that provider is the shared
    // gate factory, each call still builds a new gate, because that factory does not cache the
    // gate it returns.
    return provideMinorPlaybackEligibilityCoordinator(providerProvider.get(), apiProvider.get(), playbackProvider.get(), minorPlaybackCommandGateProvider.get(), scopeProvider.get());
  }

  public static AppModule_ProvideMinorPlaybackEligibilityCoordinatorFactory create(
      Provider<MinorSessionProvider> providerProvider, Provider<MinorApiService> apiProvider,
      Provider<MinorEligibilityPlaybackBoundary> playbackProvider,
      Provider<MinorPlaybackCommandGate> minorPlaybackCommandGateProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new AppModule_ProvideMinorPlaybackEligibilityCoordinatorFactory(providerProvider, apiProvider, playbackProvider, minorPlaybackCommandGateProvider, scopeProvider);
  }

  public static MinorPlaybackEligibilityCoordinator provideMinorPlaybackEligibilityCoordinator(
      MinorSessionProvider provider, MinorApiService api,
      MinorEligibilityPlaybackBoundary playback,
      MinorPlaybackCommandGate minorPlaybackCommandGate, CoroutineScope scope) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMinorPlaybackEligibilityCoordinator(provider, api, playback, minorPlaybackCommandGate, scope));
  }
}
