/*
 * Supplies a MinorSingleItemPlaybackQueue by resolving seven dependencies and handing them to
 * AppModule's module method. Those dependencies are an ExoPlayer, an eligibility coordinator, a
 * media registry, a command gate, a looper start dispatcher, a fatal controller and an
 * authoritative starter. create() stores the providers, and get() resolves all of them on every
 * call before the module method runs. Callers that already hold built objects can call the static
 * method directly and get the same null check on the result.
 */
package com.valratro.music.di;

import androidx.media3.exoplayer.ExoPlayer;

import com.valratro.music.minor.playback.MinorAuthoritativePlaybackStarter;
import com.valratro.music.minor.playback.MinorCanonicalMediaRegistry;
import com.valratro.music.minor.playback.MinorPlaybackEligibilityCoordinator;
import com.valratro.music.minor.playback.MinorPlaybackFatalController;
import com.valratro.music.minor.playback.MinorPlayerLooperStartDispatcher;
import com.valratro.music.minor.playback.MinorSingleItemPlaybackQueue;
import com.valratro.music.minor.usage.MinorPlaybackCommandGate;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideMinorSingleItemPlaybackQueueFactory implements Factory<MinorSingleItemPlaybackQueue> {
  /**
   * The seven providers are kept in the same order as the module method's parameters, and get()
   * passes their values by position, so reordering the fields or parameters would swap arguments
   * of matching types.
   */
  private final Provider<ExoPlayer> playerProvider;

  private final Provider<MinorPlaybackEligibilityCoordinator> eligibilityProvider;

  private final Provider<MinorCanonicalMediaRegistry> registryProvider;

  private final Provider<MinorPlaybackCommandGate> playbackCommandGateProvider;

  private final Provider<MinorPlayerLooperStartDispatcher> playerLooperProvider;

  private final Provider<MinorPlaybackFatalController> fatalControllerProvider;

  private final Provider<MinorAuthoritativePlaybackStarter> authoritativeStarterProvider;

  /**
   * Private, so create() is the only way in; storing providers rather than values lets the graph
   * be wired before any player or coordinator exists.
   */
  private AppModule_ProvideMinorSingleItemPlaybackQueueFactory(
      Provider<ExoPlayer> playerProvider,
      Provider<MinorPlaybackEligibilityCoordinator> eligibilityProvider,
      Provider<MinorCanonicalMediaRegistry> registryProvider,
      Provider<MinorPlaybackCommandGate> playbackCommandGateProvider,
      Provider<MinorPlayerLooperStartDispatcher> playerLooperProvider,
      Provider<MinorPlaybackFatalController> fatalControllerProvider,
      Provider<MinorAuthoritativePlaybackStarter> authoritativeStarterProvider) {
    this.playerProvider = playerProvider;
    this.eligibilityProvider = eligibilityProvider;
    this.registryProvider = registryProvider;
    this.playbackCommandGateProvider = playbackCommandGateProvider;
    this.playerLooperProvider = playerLooperProvider;
    this.fatalControllerProvider = fatalControllerProvider;
    this.authoritativeStarterProvider = authoritativeStarterProvider;
  }

  @Override
  public MinorSingleItemPlaybackQueue get() {
    // The player is resolved first and the authoritative starter last, following left-to-right
    // evaluation; an exception from any provider stops the chain before the queue is built.
    return provideMinorSingleItemPlaybackQueue(playerProvider.get(), eligibilityProvider.get(), registryProvider.get(), playbackCommandGateProvider.get(), playerLooperProvider.get(), fatalControllerProvider.get(), authoritativeStarterProvider.get());
  }

  public static AppModule_ProvideMinorSingleItemPlaybackQueueFactory create(
      Provider<ExoPlayer> playerProvider,
      Provider<MinorPlaybackEligibilityCoordinator> eligibilityProvider,
      Provider<MinorCanonicalMediaRegistry> registryProvider,
      Provider<MinorPlaybackCommandGate> playbackCommandGateProvider,
      Provider<MinorPlayerLooperStartDispatcher> playerLooperProvider,
      Provider<MinorPlaybackFatalController> fatalControllerProvider,
      Provider<MinorAuthoritativePlaybackStarter> authoritativeStarterProvider) {
    // Only wraps the providers, so no dependency is resolved at wiring time.
    return new AppModule_ProvideMinorSingleItemPlaybackQueueFactory(playerProvider, eligibilityProvider, registryProvider, playbackCommandGateProvider, playerLooperProvider, fatalControllerProvider, authoritativeStarterProvider);
  }

  public static MinorSingleItemPlaybackQueue provideMinorSingleItemPlaybackQueue(
      ExoPlayer player, MinorPlaybackEligibilityCoordinator eligibility,
      MinorCanonicalMediaRegistry registry, MinorPlaybackCommandGate playbackCommandGate,
      MinorPlayerLooperStartDispatcher playerLooper,
      MinorPlaybackFatalController fatalController,
      MinorAuthoritativePlaybackStarter authoritativeStarter) {
    // A null from the module method becomes a NullPointerException here, not a null queue.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMinorSingleItemPlaybackQueue(player, eligibility, registry, playbackCommandGate, playerLooper, fatalController, authoritativeStarter));
  }
}
