/*
 * Supplies MusicApiService by passing a resolved Retrofit to AppModule's provideMusicService and
 * rejecting a null result.
 */
package com.valratro.music.di;

import com.valratro.music.net.MusicApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class AppModule_ProvideMusicServiceFactory implements Factory<MusicApiService> {
  private final Provider<Retrofit> retrofitProvider;

  private AppModule_ProvideMusicServiceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public MusicApiService get() {
    // Which Retrofit arrives here depends on the provider given to create(), not on this class.
    return provideMusicService(retrofitProvider.get());
  }

  public static AppModule_ProvideMusicServiceFactory create(Provider<Retrofit> retrofitProvider) {
    return new AppModule_ProvideMusicServiceFactory(retrofitProvider);
  }

  public static MusicApiService provideMusicService(Retrofit retrofit) {
    // Throws a NullPointerException when the module method returns null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMusicService(retrofit));
  }
}
