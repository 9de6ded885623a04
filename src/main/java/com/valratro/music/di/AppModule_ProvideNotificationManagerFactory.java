/*
 * Supplies a MusicNotificationManager by calling the module method on AppModule.INSTANCE, with a
 * Context and an ExoPlayer taken from the two providers stored at construction each time get()
 * runs.
 */
package com.valratro.music.di;

import android.content.Context;

import androidx.media3.exoplayer.ExoPlayer;

import com.valratro.music.mediaplayer.notification.MusicNotificationManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideNotificationManagerFactory implements Factory<MusicNotificationManager> {
  private final Provider<Context> contextProvider;

  private final Provider<ExoPlayer> playerProvider;

  public AppModule_ProvideNotificationManagerFactory(Provider<Context> contextProvider,
      Provider<ExoPlayer> playerProvider) {
    this.contextProvider = contextProvider;
    this.playerProvider = playerProvider;
  }

  @Override
  public MusicNotificationManager get() {
    // Both providers are queried on every call, so whether the same Context or player is reused
    // depends on how those providers are scoped.
    return provideNotificationManager(contextProvider.get(), playerProvider.get());
  }

  public static AppModule_ProvideNotificationManagerFactory create(
      Provider<Context> contextProvider, Provider<ExoPlayer> playerProvider) {
    return new AppModule_ProvideNotificationManagerFactory(contextProvider, playerProvider);
  }

  public static MusicNotificationManager provideNotificationManager(Context context,
      ExoPlayer player) {
    // checkNotNullFromProvides throws if the module method returns null, so get() never hands out
    // null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideNotificationManager(context, player));
  }
}
