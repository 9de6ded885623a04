/*
 * Supplies the ExoPlayer by handing a Context, AudioAttributes and a CacheDataSource.Factory to
 * AppModule's provideMusicExoPlayer. The three providers are held until get(), which resolves them
 * in that order on every call. The class caches nothing, so each call runs the module method
 * again.
 */
package com.valratro.music.di;

import android.content.Context;

import androidx.media3.common.AudioAttributes;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.exoplayer.ExoPlayer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideMusicExoPlayerFactory implements Factory<ExoPlayer> {
  private final Provider<Context> contextProvider;

  private final Provider<AudioAttributes> audioAttributesProvider;

  /**
   * Holds a provider of media3's CacheDataSource.Factory, the source type given to the player, not
   * of this factory class.
   */
  private final Provider<CacheDataSource.Factory> factoryProvider;

  private AppModule_ProvideMusicExoPlayerFactory(Provider<Context> contextProvider,
      Provider<AudioAttributes> audioAttributesProvider,
      Provider<CacheDataSource.Factory> factoryProvider) {
    this.contextProvider = contextProvider;
    this.audioAttributesProvider = audioAttributesProvider;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public ExoPlayer get() {
    // The arguments are resolved left to right, so the Context comes first and the cache data
    // source factory last.
    return provideMusicExoPlayer(contextProvider.get(), audioAttributesProvider.get(), factoryProvider.get());
  }

  public static AppModule_ProvideMusicExoPlayerFactory create(Provider<Context> contextProvider,
      Provider<AudioAttributes> audioAttributesProvider,
      Provider<CacheDataSource.Factory> factoryProvider) {
    return new AppModule_ProvideMusicExoPlayerFactory(contextProvider, audioAttributesProvider, factoryProvider);
  }

  public static ExoPlayer provideMusicExoPlayer(Context context, AudioAttributes audioAttributes,
      CacheDataSource.Factory factory) {
    // A null player from the module method becomes a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMusicExoPlayer(context, audioAttributes, factory));
  }
}
