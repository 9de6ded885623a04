/*
 * Supplies the media3 SimpleCache by passing a resolved Context to AppModule's provideSimpleCache.
 * The factory holds only the Context provider and keeps no cache object itself, so each get() call
 * runs the module method again.
 */
package com.valratro.music.di;

import android.content.Context;

import androidx.media3.datasource.cache.SimpleCache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideSimpleCacheFactory implements Factory<SimpleCache> {
  private final Provider<Context> contextProvider;

  private AppModule_ProvideSimpleCacheFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SimpleCache get() {
    return provideSimpleCache(contextProvider.get());
  }

  public static AppModule_ProvideSimpleCacheFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideSimpleCacheFactory(contextProvider);
  }

  public static SimpleCache provideSimpleCache(Context context) {
    // Throws a NullPointerException when the module method returns null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideSimpleCache(context));
  }
}
