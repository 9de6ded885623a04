/*
 * Assembles a MinorContentRepository from a content remote, the local favorites store, a session
 * provider and the canonical media registry. get pulls each one from its provider in that order
 * and then delegates to the shared AppModule instance through the static provide method, which
 * turns a null result into a NullPointerException. The repository shares a registry with other
 * consumers only if the provider passed for it returns the same object to them.
 */
package com.valratro.music.di;

import com.valratro.music.minor.content.MinorContentRemote;
import com.valratro.music.minor.content.MinorContentRepository;
import com.valratro.music.minor.data.LocalMinorFavoritesStore;
import com.valratro.music.minor.network.MinorSessionProvider;
import com.valratro.music.minor.playback.MinorCanonicalMediaRegistry;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideMinorContentRepositoryFactory implements Factory<MinorContentRepository> {
  private final Provider<MinorContentRemote> remoteProvider;

  private final Provider<LocalMinorFavoritesStore> favoritesProvider;

  private final Provider<MinorSessionProvider> providerProvider;

  private final Provider<MinorCanonicalMediaRegistry> mediaRegistryProvider;

  /**
   * The constructor is private, so instances come only from create, which takes the providers in
   * the same order the constructor stores them.
   */
  private AppModule_ProvideMinorContentRepositoryFactory(
      Provider<MinorContentRemote> remoteProvider,
      Provider<LocalMinorFavoritesStore> favoritesProvider,
      Provider<MinorSessionProvider> providerProvider,
      Provider<MinorCanonicalMediaRegistry> mediaRegistryProvider) {
    this.remoteProvider = remoteProvider;
    this.favoritesProvider = favoritesProvider;
    this.providerProvider = providerProvider;
    this.mediaRegistryProvider = mediaRegistryProvider;
  }

  @Override
  public MinorContentRepository get() {
    // No result is cached, so two get calls build two repositories unless the module method itself
    // returns a shared object.
    return provideMinorContentRepository(remoteProvider.get(), favoritesProvider.get(), providerProvider.get(), mediaRegistryProvider.get());
  }

  public static AppModule_ProvideMinorContentRepositoryFactory create(
      Provider<MinorContentRemote> remoteProvider,
      Provider<LocalMinorFavoritesStore> favoritesProvider,
      Provider<MinorSessionProvider> providerProvider,
      Provider<MinorCanonicalMediaRegistry> mediaRegistryProvider) {
    return new AppModule_ProvideMinorContentRepositoryFactory(remoteProvider, favoritesProvider, providerProvider, mediaRegistryProvider);
  }

  public static MinorContentRepository provideMinorContentRepository(MinorContentRemote remote,
      LocalMinorFavoritesStore favoritesStore, MinorSessionProvider provider,
      MinorCanonicalMediaRegistry mediaRegistry) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMinorContentRepository(remote, favoritesStore, provider, mediaRegistry));
  }
}
