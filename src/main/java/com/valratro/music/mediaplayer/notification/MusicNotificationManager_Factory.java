/*
 * Builds a MusicNotificationManager directly through its constructor, passing a Context and an
 * ExoPlayer that are drawn from the providers held since construction.
 */
package com.valratro.music.mediaplayer.notification;

import android.content.Context;

import androidx.media3.exoplayer.ExoPlayer;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MusicNotificationManager_Factory implements Factory<MusicNotificationManager> {
  private final Provider<Context> contextProvider;

  private final Provider<ExoPlayer> exoPlayerProvider;

  public MusicNotificationManager_Factory(Provider<Context> contextProvider,
      Provider<ExoPlayer> exoPlayerProvider) {
    this.contextProvider = contextProvider;
    this.exoPlayerProvider = exoPlayerProvider;
  }

  @Override
  public MusicNotificationManager get() {
    // Each call produces a fresh manager, and no instance is kept here.
    return newInstance(contextProvider.get(), exoPlayerProvider.get());
  }

  public static MusicNotificationManager_Factory create(Provider<Context> contextProvider,
      Provider<ExoPlayer> exoPlayerProvider) {
    return new MusicNotificationManager_Factory(contextProvider, exoPlayerProvider);
  }

  /**
   * No null check is needed here because a constructor call cannot yield null.
   */
  public static MusicNotificationManager newInstance(Context context, ExoPlayer exoPlayer) {
    return new MusicNotificationManager(context, exoPlayer);
  }
}
