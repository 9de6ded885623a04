/*
 * Builds the MediaSession around the ExoPlayer, wiring in six minor-mode collaborators: a command
 * gate, a resume authorizer, a media-session command policy, a player mutation boundary, the
 * enforcement coordinator and the session provider. The factory only gathers these from their
 * providers and passes them, with a Context, to the module's provideMediaSession, which decides
 * how they attach to the session. A null session fails the null check.
 */
package com.valratro.music.di;

import android.content.Context;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.session.MediaSession;

import com.valratro.music.minor.network.MinorSessionProvider;
import com.valratro.music.minor.playback.MinorMediaSessionCommandPolicy;
import com.valratro.music.minor.playback.MinorPlaybackResumeAuthorizer;
import com.valratro.music.minor.playback.MinorPlayerMutationBoundary;
import com.valratro.music.minor.usage.MinorEnforcementCoordinator;
import com.valratro.music.minor.usage.MinorPlaybackCommandGate;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideMediaSessionFactory implements Factory<MediaSession> {
  private final Provider<Context> contextProvider;

  private final Provider<ExoPlayer> playerProvider;

  /**
   * The same command gate type is injected into the authoritative playback starter, so session
   * commands and playback started from the app share one gating type.
   */
  private final Provider<MinorPlaybackCommandGate> minorPlaybackCommandGateProvider;

  private final Provider<MinorPlaybackResumeAuthorizer> resumeAuthorizerProvider;

  private final Provider<MinorMediaSessionCommandPolicy> minorMediaPolicyProvider;

  private final Provider<MinorPlayerMutationBoundary> minorPlayerMutationBoundaryProvider;

  /**
   * The CommonViewModel factory also consumes this coordinator type.
   */
  private final Provider<MinorEnforcementCoordinator> minorEnforcementProvider;

  /**
   * Supplies a MinorSessionProvider, the same type used to build the encrypted session store.
   */
  private final Provider<MinorSessionProvider> providerProvider;

  /**
   * Private; instances come from create, which keeps the parameter order that provideMediaSession
   * expects.
   */
  private AppModule_ProvideMediaSessionFactory(Provider<Context> contextProvider,
      Provider<ExoPlayer> playerProvider,
      Provider<MinorPlaybackCommandGate> minorPlaybackCommandGateProvider,
      Provider<MinorPlaybackResumeAuthorizer> resumeAuthorizerProvider,
      Provider<MinorMediaSessionCommandPolicy> minorMediaPolicyProvider,
      Provider<MinorPlayerMutationBoundary> minorPlayerMutationBoundaryProvider,
      Provider<MinorEnforcementCoordinator> minorEnforcementProvider,
      Provider<MinorSessionProvider> providerProvider) {
    this.contextProvider = contextProvider;
    this.playerProvider = playerProvider;
    this.minorPlaybackCommandGateProvider = minorPlaybackCommandGateProvider;
    this.resumeAuthorizerProvider = resumeAuthorizerProvider;
    this.minorMediaPolicyProvider = minorMediaPolicyProvider;
    this.minorPlayerMutationBoundaryProvider = minorPlayerMutationBoundaryProvider;
    this.minorEnforcementProvider = minorEnforcementProvider;
    this.providerProvider = providerProvider;
  }

  @Override
  public MediaSession get() {
    // Eight providers are resolved in declaration order on every get. Without scoping elsewhere,
    // each call would create another session over whatever player the provider returns.
    return provideMediaSession(contextProvider.get(), playerProvider.get(), minorPlaybackCommandGateProvider.get(), resumeAuthorizerProvider.get(), minorMediaPolicyProvider.get(), minorPlayerMutationBoundaryProvider.get(), minorEnforcementProvider.get(), providerProvider.get());
  }

  public static AppModule_ProvideMediaSessionFactory create(Provider<Context> contextProvider,
      Provider<ExoPlayer> playerProvider,
      Provider<MinorPlaybackCommandGate> minorPlaybackCommandGateProvider,
      Provider<MinorPlaybackResumeAuthorizer> resumeAuthorizerProvider,
      Provider<MinorMediaSessionCommandPolicy> minorMediaPolicyProvider,
      Provider<MinorPlayerMutationBoundary> minorPlayerMutationBoundaryProvider,
      Provider<MinorEnforcementCoordinator> minorEnforcementProvider,
      Provider<MinorSessionProvider> providerProvider) {
    return new AppModule_ProvideMediaSessionFactory(contextProvider, playerProvider, minorPlaybackCommandGateProvider, resumeAuthorizerProvider, minorMediaPolicyProvider, minorPlayerMutationBoundaryProvider, minorEnforcementProvider, providerProvider);
  }

  /**
   * Static entry point for callers that already hold all eight values; the argument order must
   * match the module method, with Context first and the session provider last.
   */
  public static MediaSession provideMediaSession(Context context, ExoPlayer player,
      MinorPlaybackCommandGate minorPlaybackCommandGate,
      MinorPlaybackResumeAuthorizer resumeAuthorizer,
      MinorMediaSessionCommandPolicy minorMediaPolicy,
      MinorPlayerMutationBoundary minorPlayerMutationBoundary,
      MinorEnforcementCoordinator minorEnforcement, MinorSessionProvider provider) {
    // A null session from the module becomes a NullPointerException here instead of being passed
    // on.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMediaSession(context, player, minorPlaybackCommandGate, resumeAuthorizer, minorMediaPolicy, minorPlayerMutationBoundary, minorEnforcement, provider));
  }
}
