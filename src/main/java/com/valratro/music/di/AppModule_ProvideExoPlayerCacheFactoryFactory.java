/*
 * Wraps the module's provideExoPlayerCacheFactory: get resolves a SimpleCache, passes it in and
 * returns the CacheDataSource.Factory the module builds.
 */
package com.valratro.music.di;

import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.SimpleCache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideExoPlayerCacheFactoryFactory implements Factory<CacheDataSource.Factory> {
  /**
   * This is resolved on every get, and Media3 allows only one SimpleCache per cache folder, so
   * this provider needs to return a shared instance rather than a new one each time.
   */
  private final Provider<SimpleCache> simpleCacheProvider;

  private AppModule_ProvideExoPlayerCacheFactoryFactory(
      Provider<SimpleCache> simpleCacheProvider) {
    this.simpleCacheProvider = simpleCacheProvider;
  }

  @Override
  public CacheDataSource.Factory get() {
    return provideExoPlayerCacheFactory(simpleCacheProvider.get());
  }

  public static AppModule_ProvideExoPlayerCacheFactoryFactory create(
      Provider<SimpleCache> simpleCacheProvider) {
    return new AppModule_ProvideExoPlayerCacheFactoryFactory(simpleCacheProvider);
  }

  public static CacheDataSource.Factory provideExoPlayerCacheFactory(SimpleCache simpleCache) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideExoPlayerCacheFactory(simpleCache));
  }
}
