/*
 * Wraps the ExoPlayer in a MinorEligibilityPlaybackBoundary by fetching the player from its
 * provider on each get and passing it to the shared AppModule instance. Because the player is
 * fetched at call time, the boundary gets whichever ExoPlayer the provider returns at that moment.
 */
package com.valratro.music.di;

import androidx.media3.exoplayer.ExoPlayer;

import com.valratro.music.minor.playback.MinorEligibilityPlaybackBoundary;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideMinorEligibilityPlaybackBoundaryFactory implements Factory<MinorEligibilityPlaybackBoundary> {
  private final Provider<ExoPlayer> playerProvider;

  private AppModule_ProvideMinorEligibilityPlaybackBoundaryFactory(
      Provider<ExoPlayer> playerProvider) {
    this.playerProvider = playerProvider;
  }

  @Override
  public MinorEligibilityPlaybackBoundary get() {
    return provideMinorEligibilityPlaybackBoundary(playerProvider.get());
  }

  public static AppModule_ProvideMinorEligibilityPlaybackBoundaryFactory create(
      Provider<ExoPlayer> playerProvider) {
    return new AppModule_ProvideMinorEligibilityPlaybackBoundaryFactory(playerProvider);
  }

  public static MinorEligibilityPlaybackBoundary provideMinorEligibilityPlaybackBoundary(
      ExoPlayer player) {
    // A null boundary from the module becomes a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMinorEligibilityPlaybackBoundary(player));
  }
}
