/*
 * Builds a MinorPlaybackController from the ExoPlayer and a MinorPlaybackResumeAuthorizer,
 * resolving both from providers on each get and passing them to the shared AppModule instance.
 * Because the player comes from a provider, the controller and the eligibility boundary work on
 * one player only if the ExoPlayer provider returns the same instance to both.
 */
package com.valratro.music.di;

import androidx.media3.exoplayer.ExoPlayer;

import com.valratro.music.minor.playback.MinorPlaybackResumeAuthorizer;
import com.valratro.music.minor.usage.MinorPlaybackController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideMinorPlaybackControllerFactory implements Factory<MinorPlaybackController> {
  private final Provider<ExoPlayer> playerProvider;

  private final Provider<MinorPlaybackResumeAuthorizer> resumeAuthorizerProvider;

  private AppModule_ProvideMinorPlaybackControllerFactory(Provider<ExoPlayer> playerProvider,
      Provider<MinorPlaybackResumeAuthorizer> resumeAuthorizerProvider) {
    this.playerProvider = playerProvider;
    this.resumeAuthorizerProvider = resumeAuthorizerProvider;
  }

  @Override
  public MinorPlaybackController get() {
    return provideMinorPlaybackController(playerProvider.get(), resumeAuthorizerProvider.get());
  }

  public static AppModule_ProvideMinorPlaybackControllerFactory create(
      Provider<ExoPlayer> playerProvider,
      Provider<MinorPlaybackResumeAuthorizer> resumeAuthorizerProvider) {
    return new AppModule_ProvideMinorPlaybackControllerFactory(playerProvider, resumeAuthorizerProvider);
  }

  public static MinorPlaybackController provideMinorPlaybackController(ExoPlayer player,
      MinorPlaybackResumeAuthorizer resumeAuthorizer) {
    // A null controller from the module becomes a NullPointerException at this point.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMinorPlaybackController(player, resumeAuthorizer));
  }
}
