/*
 * Fills the fields of a MusicService that already exists. injectMembers asks seven providers for
 * one value each and assigns each value through its own static setter. The setters write directly
 * to MusicService fields, so those fields must be visible within this package and cannot be
 * private. The providers are stored once by create() and queried again on every injectMembers
 * call, so one injector can fill any number of service instances.
 */
package com.valratro.music.mediaplayer.service;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.session.MediaSession;

import com.valratro.music.minor.playback.MinorCanonicalMediaRegistry;
import com.valratro.music.minor.playback.MinorPlaybackEligibilityCoordinator;
import com.valratro.music.minor.playback.MinorPlaybackResumeAuthorizer;
import com.valratro.music.minor.playback.MinorPlayerMutationBoundary;
import com.valratro.music.minor.usage.MinorEnforcementCoordinator;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class MusicService_MembersInjector implements MembersInjector<MusicService> {
  private final Provider<MediaSession> mediaSessionProvider;

  private final Provider<ExoPlayer> rawPlayerProvider;

  private final Provider<MinorEnforcementCoordinator> minorEnforcementProvider;

  private final Provider<MinorPlaybackEligibilityCoordinator> minorEligibilityProvider;

  private final Provider<MinorCanonicalMediaRegistry> minorMediaRegistryProvider;

  private final Provider<MinorPlayerMutationBoundary> minorPlayerMutationBoundaryProvider;

  private final Provider<MinorPlaybackResumeAuthorizer> minorResumeAuthorizerProvider;

  /**
   * Only stores the providers and calls none of them, so no dependency is built until
   * injectMembers runs.
   */
  private MusicService_MembersInjector(Provider<MediaSession> mediaSessionProvider,
      Provider<ExoPlayer> rawPlayerProvider,
      Provider<MinorEnforcementCoordinator> minorEnforcementProvider,
      Provider<MinorPlaybackEligibilityCoordinator> minorEligibilityProvider,
      Provider<MinorCanonicalMediaRegistry> minorMediaRegistryProvider,
      Provider<MinorPlayerMutationBoundary> minorPlayerMutationBoundaryProvider,
      Provider<MinorPlaybackResumeAuthorizer> minorResumeAuthorizerProvider) {
    this.mediaSessionProvider = mediaSessionProvider;
    this.rawPlayerProvider = rawPlayerProvider;
    this.minorEnforcementProvider = minorEnforcementProvider;
    this.minorEligibilityProvider = minorEligibilityProvider;
    this.minorMediaRegistryProvider = minorMediaRegistryProvider;
    this.minorPlayerMutationBoundaryProvider = minorPlayerMutationBoundaryProvider;
    this.minorResumeAuthorizerProvider = minorResumeAuthorizerProvider;
  }

  @Override
  public void injectMembers(MusicService instance) {
    // Each provider is called just before its assignment. If one throws, the fields set by earlier
    // lines keep their new values and the later fields stay as they were.
    injectMediaSession(instance, mediaSessionProvider.get());
    injectRawPlayer(instance, rawPlayerProvider.get());
    injectMinorEnforcement(instance, minorEnforcementProvider.get());
    injectMinorEligibility(instance, minorEligibilityProvider.get());
    injectMinorMediaRegistry(instance, minorMediaRegistryProvider.get());
    injectMinorPlayerMutationBoundary(instance, minorPlayerMutationBoundaryProvider.get());
    injectMinorResumeAuthorizer(instance, minorResumeAuthorizerProvider.get());
  }

  /**
   * The seven parameters all have different types, so passing them in the wrong order fails to
   * compile instead of silently mixing up dependencies.
   */
  public static MembersInjector<MusicService> create(Provider<MediaSession> mediaSessionProvider,
      Provider<ExoPlayer> rawPlayerProvider,
      Provider<MinorEnforcementCoordinator> minorEnforcementProvider,
      Provider<MinorPlaybackEligibilityCoordinator> minorEligibilityProvider,
      Provider<MinorCanonicalMediaRegistry> minorMediaRegistryProvider,
      Provider<MinorPlayerMutationBoundary> minorPlayerMutationBoundaryProvider,
      Provider<MinorPlaybackResumeAuthorizer> minorResumeAuthorizerProvider) {
    return new MusicService_MembersInjector(mediaSessionProvider, rawPlayerProvider, minorEnforcementProvider, minorEligibilityProvider, minorMediaRegistryProvider, minorPlayerMutationBoundaryProvider, minorResumeAuthorizerProvider);
  }

  /**
   * These static setters let code assign one field without running the whole injector. None of
   * them checks its argument, so passing null stores null in the service.
   */
  public static void injectMediaSession(MusicService instance, MediaSession mediaSession) {
    instance.mediaSession = mediaSession;
  }

  /**
   * Writes to the service's rawPlayer field, which is separate from the mediaSession field
   * assigned just above.
   */
  public static void injectRawPlayer(MusicService instance, ExoPlayer rawPlayer) {
    instance.rawPlayer = rawPlayer;
  }

  /**
   * The five setters from here on handle the minor-mode collaborators: enforcement, eligibility,
   * media registry, mutation boundary and resume authorizer. Each one is a single field write.
   */
  public static void injectMinorEnforcement(MusicService instance,
      MinorEnforcementCoordinator minorEnforcement) {
    instance.minorEnforcement = minorEnforcement;
  }

  public static void injectMinorEligibility(MusicService instance,
      MinorPlaybackEligibilityCoordinator minorEligibility) {
    instance.minorEligibility = minorEligibility;
  }

  public static void injectMinorMediaRegistry(MusicService instance,
      MinorCanonicalMediaRegistry minorMediaRegistry) {
    instance.minorMediaRegistry = minorMediaRegistry;
  }

  public static void injectMinorPlayerMutationBoundary(MusicService instance,
      MinorPlayerMutationBoundary minorPlayerMutationBoundary) {
    instance.minorPlayerMutationBoundary = minorPlayerMutationBoundary;
  }

  /**
   * This is the last of the seven assignments in injectMembers. Adding a field to the service
   * means adding a provider, a constructor parameter, a create() parameter, a setter and a line in
   * injectMembers.
   */
  public static void injectMinorResumeAuthorizer(MusicService instance,
      MinorPlaybackResumeAuthorizer minorResumeAuthorizer) {
    instance.minorResumeAuthorizer = minorResumeAuthorizer;
  }
}
