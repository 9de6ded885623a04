/*
 * Supplies a MinorPlaybackResumeAuthorizer built from seven inputs: the ExoPlayer, the eligibility
 * coordinator, the canonical media registry, the authoritative playback starter, the player-looper
 * start dispatcher, the fatal controller and a CoroutineScope. create() stores one provider per
 * input. get() resolves all seven and passes them by position to the static provide method, which
 * forwards to AppModule.INSTANCE and refuses a null result. The constructor is private, so
 * create() is the only way to obtain a factory.
 */
package com.valratro.music.di;

import androidx.media3.exoplayer.ExoPlayer;

import com.valratro.music.minor.playback.MinorAuthoritativePlaybackStarter;
import com.valratro.music.minor.playback.MinorCanonicalMediaRegistry;
import com.valratro.music.minor.playback.MinorPlaybackEligibilityCoordinator;
import com.valratro.music.minor.playback.MinorPlaybackFatalController;
import com.valratro.music.minor.playback.MinorPlaybackResumeAuthorizer;
import com.valratro.music.minor.playback.MinorPlayerLooperStartDispatcher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class AppModule_ProvideMinorPlaybackResumeAuthorizerFactory implements Factory<MinorPlaybackResumeAuthorizer> {
  private final Provider<ExoPlayer> playerProvider;

  private final Provider<MinorPlaybackEligibilityCoordinator> eligibilityProvider;

  private final Provider<MinorCanonicalMediaRegistry> registryProvider;

  private final Provider<MinorAuthoritativePlaybackStarter> authoritativeStarterProvider;

  private final Provider<MinorPlayerLooperStartDispatcher> playerLooperProvider;

  private final Provider<MinorPlaybackFatalController> fatalControllerProvider;

  private final Provider<CoroutineScope> scopeProvider;

  /**
   * The constructor keeps providers rather than resolved objects, so no dependency is built until
   * get() runs. Building the factory only stores the seven references.
   */
  private AppModule_ProvideMinorPlaybackResumeAuthorizerFactory(
      Provider<ExoPlayer> playerProvider,
      Provider<MinorPlaybackEligibilityCoordinator> eligibilityProvider,
      Provider<MinorCanonicalMediaRegistry> registryProvider,
      Provider<MinorAuthoritativePlaybackStarter> authoritativeStarterProvider,
      Provider<MinorPlayerLooperStartDispatcher> playerLooperProvider,
      Provider<MinorPlaybackFatalController> fatalControllerProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.playerProvider = playerProvider;
    this.eligibilityProvider = eligibilityProvider;
    this.registryProvider = registryProvider;
    this.authoritativeStarterProvider = authoritativeStarterProvider;
    this.playerLooperProvider = playerLooperProvider;
    this.fatalControllerProvider = fatalControllerProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public MinorPlaybackResumeAuthorizer get() {
    // Java evaluates these arguments left to right, so the providers are queried in declaration
    // order. If one get() throws, the later providers are never asked and the module method is not
    // reached.
    return provideMinorPlaybackResumeAuthorizer(playerProvider.get(), eligibilityProvider.get(), registryProvider.get(), authoritativeStarterProvider.get(), playerLooperProvider.get(), fatalControllerProvider.get(), scopeProvider.get());
  }

  public static AppModule_ProvideMinorPlaybackResumeAuthorizerFactory create(
      Provider<ExoPlayer> playerProvider,
      Provider<MinorPlaybackEligibilityCoordinator> eligibilityProvider,
      Provider<MinorCanonicalMediaRegistry> registryProvider,
      Provider<MinorAuthoritativePlaybackStarter> authoritativeStarterProvider,
      Provider<MinorPlayerLooperStartDispatcher> playerLooperProvider,
      Provider<MinorPlaybackFatalController> fatalControllerProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new AppModule_ProvideMinorPlaybackResumeAuthorizerFactory(playerProvider, eligibilityProvider, registryProvider, authoritativeStarterProvider, playerLooperProvider, fatalControllerProvider, scopeProvider);
  }

  /**
   * This method is public and static, so already-resolved objects can be passed in without a
   * factory instance. The argument order mirrors the AppModule method, so reordering parameters
   * here must be matched there.
   */
  public static MinorPlaybackResumeAuthorizer provideMinorPlaybackResumeAuthorizer(
      ExoPlayer player, MinorPlaybackEligibilityCoordinator eligibility,
      MinorCanonicalMediaRegistry registry,
      MinorAuthoritativePlaybackStarter authoritativeStarter,
      MinorPlayerLooperStartDispatcher playerLooperDispatcher,
      MinorPlaybackFatalController fatalController, CoroutineScope scope) {
    // A null return from the module method becomes a NullPointerException here rather than a null
    // handed to dependents.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMinorPlaybackResumeAuthorizer(player, eligibility, registry, authoritativeStarter, playerLooperDispatcher, fatalController, scope));
  }
}
