/*
 * Yields a MinorPlayerLooperStartDispatcher built from the ExoPlayer and a CoroutineScope. get()
 * resolves both providers and passes them to the static provide method, which calls
 * AppModule.INSTANCE and fails with a NullPointerException if that call returns null.
 */
package com.valratro.music.di;

import androidx.media3.exoplayer.ExoPlayer;

import com.valratro.music.minor.playback.MinorPlayerLooperStartDispatcher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class AppModule_ProvideMinorPlayerLooperStartDispatcherFactory implements Factory<MinorPlayerLooperStartDispatcher> {
  private final Provider<ExoPlayer> playerProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private AppModule_ProvideMinorPlayerLooperStartDispatcherFactory(
      Provider<ExoPlayer> playerProvider, Provider<CoroutineScope> scopeProvider) {
    this.playerProvider = playerProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public MinorPlayerLooperStartDispatcher get() {
    // The player is resolved before the scope because arguments are evaluated left to right. Each
    // get() call queries both providers again instead of caching a dispatcher.
    return provideMinorPlayerLooperStartDispatcher(playerProvider.get(), scopeProvider.get());
  }

  public static AppModule_ProvideMinorPlayerLooperStartDispatcherFactory create(
      Provider<ExoPlayer> playerProvider, Provider<CoroutineScope> scopeProvider) {
    return new AppModule_ProvideMinorPlayerLooperStartDispatcherFactory(playerProvider, scopeProvider);
  }

  public static MinorPlayerLooperStartDispatcher provideMinorPlayerLooperStartDispatcher(
      ExoPlayer player, CoroutineScope scope) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMinorPlayerLooperStartDispatcher(player, scope));
  }
}
