/*
 * Builds a MinorContentRemote for Dagger from a MinorContentApiService and a MinorApiService,
 * which it draws from providers when get runs and hands to the shared AppModule instance. The
 * static provide method can also be called directly with ready objects, skipping the providers,
 * and either path rejects a null result.
 */
package com.valratro.music.di;

import com.valratro.music.minor.content.MinorContentApiService;
import com.valratro.music.minor.content.MinorContentRemote;
import com.valratro.music.minor.network.MinorApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideMinorContentRemoteFactory implements Factory<MinorContentRemote> {
  private final Provider<MinorContentApiService> contentApiProvider;

  private final Provider<MinorApiService> minorApiProvider;

  private AppModule_ProvideMinorContentRemoteFactory(
      Provider<MinorContentApiService> contentApiProvider,
      Provider<MinorApiService> minorApiProvider) {
    this.contentApiProvider = contentApiProvider;
    this.minorApiProvider = minorApiProvider;
  }

  @Override
  public MinorContentRemote get() {
    // The content API is resolved before the minor API, since Java evaluates arguments left to
    // right, and each get yields a new remote.
    return provideMinorContentRemote(contentApiProvider.get(), minorApiProvider.get());
  }

  public static AppModule_ProvideMinorContentRemoteFactory create(
      Provider<MinorContentApiService> contentApiProvider,
      Provider<MinorApiService> minorApiProvider) {
    return new AppModule_ProvideMinorContentRemoteFactory(contentApiProvider, minorApiProvider);
  }

  public static MinorContentRemote provideMinorContentRemote(MinorContentApiService contentApi,
      MinorApiService minorApi) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMinorContentRemote(contentApi, minorApi));
  }
}
