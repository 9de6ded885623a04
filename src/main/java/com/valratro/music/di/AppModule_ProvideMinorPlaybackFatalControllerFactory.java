/*
 * Builds a MinorPlaybackFatalController for dependency injection. get() pulls an ExoPlayer and a
 * MinorPlaybackCommandGate from the two stored providers and hands them to the static provide
 * method. That method delegates to AppModule.INSTANCE and rejects a null result. The providers are
 * stored once by create() and queried again on every get() call.
 */
package com.valratro.music.di;

import androidx.media3.exoplayer.ExoPlayer;

import com.valratro.music.minor.playback.MinorPlaybackFatalController;
import com.valratro.music.minor.usage.MinorPlaybackCommandGate;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideMinorPlaybackFatalControllerFactory implements Factory<MinorPlaybackFatalController> {
  private final Provider<ExoPlayer> playerProvider;

  private final Provider<MinorPlaybackCommandGate> playbackCommandGateProvider;

  private AppModule_ProvideMinorPlaybackFatalControllerFactory(Provider<ExoPlayer> playerProvider,
      Provider<MinorPlaybackCommandGate> playbackCommandGateProvider) {
    this.playerProvider = playerProvider;
    this.playbackCommandGateProvider = playbackCommandGateProvider;
  }

  @Override
  public MinorPlaybackFatalController get() {
    return provideMinorPlaybackFatalController(playerProvider.get(), playbackCommandGateProvider.get());
  }

  public static AppModule_ProvideMinorPlaybackFatalControllerFactory create(
      Provider<ExoPlayer> playerProvider,
      Provider<MinorPlaybackCommandGate> playbackCommandGateProvider) {
    return new AppModule_ProvideMinorPlaybackFatalControllerFactory(playerProvider, playbackCommandGateProvider);
  }

  public static MinorPlaybackFatalController provideMinorPlaybackFatalController(
      ExoPlayer player, MinorPlaybackCommandGate playbackCommandGate) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // dependents never receive null from this factory.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMinorPlaybackFatalController(player, playbackCommandGate));
  }
}
