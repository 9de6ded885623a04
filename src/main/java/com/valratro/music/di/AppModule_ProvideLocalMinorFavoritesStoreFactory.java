/*
 * Builds LocalMinorFavoritesStore from a MinorCoreStorage and a CoroutineScope, passing both to
 * the module and turning a null result into an exception.
 */
package com.valratro.music.di;

import com.valratro.music.minor.data.LocalMinorFavoritesStore;
import com.valratro.music.minor.data.MinorCoreStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class AppModule_ProvideLocalMinorFavoritesStoreFactory implements Factory<LocalMinorFavoritesStore> {
  private final Provider<MinorCoreStorage> storageProvider;

  /**
   * Any coroutine the store starts in this scope is cancelled when the scope is, so the scope's
   * lifetime bounds the store's background work.
   */
  private final Provider<CoroutineScope> scopeProvider;

  private AppModule_ProvideLocalMinorFavoritesStoreFactory(
      Provider<MinorCoreStorage> storageProvider, Provider<CoroutineScope> scopeProvider) {
    this.storageProvider = storageProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public LocalMinorFavoritesStore get() {
    // Both values come fresh from their providers on each get, storage first.
    return provideLocalMinorFavoritesStore(storageProvider.get(), scopeProvider.get());
  }

  public static AppModule_ProvideLocalMinorFavoritesStoreFactory create(
      Provider<MinorCoreStorage> storageProvider, Provider<CoroutineScope> scopeProvider) {
    return new AppModule_ProvideLocalMinorFavoritesStoreFactory(storageProvider, scopeProvider);
  }

  public static LocalMinorFavoritesStore provideLocalMinorFavoritesStore(
      MinorCoreStorage storage, CoroutineScope scope) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideLocalMinorFavoritesStore(storage, scope));
  }
}
