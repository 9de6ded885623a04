/*
 * Creates a MinorModeRepository from core storage, the guardian PIN store, a coroutine scope and
 * the encrypted session store. Each dependency sits behind a provider until get runs; then all
 * four are resolved in that order and given to the shared AppModule instance. The static provide
 * method applies the same null check as the other factories and can also be called with ready
 * objects.
 */
package com.valratro.music.di;

import com.valratro.music.minor.data.EncryptedMinorSessionStore;
import com.valratro.music.minor.data.GuardianPinStore;
import com.valratro.music.minor.data.MinorCoreStorage;
import com.valratro.music.minor.data.MinorModeRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class AppModule_ProvideMinorModeRepositoryFactory implements Factory<MinorModeRepository> {
  private final Provider<MinorCoreStorage> storageProvider;

  private final Provider<GuardianPinStore> guardianPinStoreProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private final Provider<EncryptedMinorSessionStore> sessionStoreProvider;

  /**
   * The scope parameter sits third, between the PIN store and the session store. create and
   * provide use the same order, and because all four types differ, a mix-up fails to compile.
   */
  private AppModule_ProvideMinorModeRepositoryFactory(Provider<MinorCoreStorage> storageProvider,
      Provider<GuardianPinStore> guardianPinStoreProvider, Provider<CoroutineScope> scopeProvider,
      Provider<EncryptedMinorSessionStore> sessionStoreProvider) {
    this.storageProvider = storageProvider;
    this.guardianPinStoreProvider = guardianPinStoreProvider;
    this.scopeProvider = scopeProvider;
    this.sessionStoreProvider = sessionStoreProvider;
  }

  @Override
  public MinorModeRepository get() {
    // A new repository is built on each call, and nothing here keeps the previous one.
    return provideMinorModeRepository(storageProvider.get(), guardianPinStoreProvider.get(), scopeProvider.get(), sessionStoreProvider.get());
  }

  public static AppModule_ProvideMinorModeRepositoryFactory create(
      Provider<MinorCoreStorage> storageProvider,
      Provider<GuardianPinStore> guardianPinStoreProvider, Provider<CoroutineScope> scopeProvider,
      Provider<EncryptedMinorSessionStore> sessionStoreProvider) {
    return new AppModule_ProvideMinorModeRepositoryFactory(storageProvider, guardianPinStoreProvider, scopeProvider, sessionStoreProvider);
  }

  public static MinorModeRepository provideMinorModeRepository(MinorCoreStorage storage,
      GuardianPinStore guardianPinStore, CoroutineScope scope,
      EncryptedMinorSessionStore sessionStore) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMinorModeRepository(storage, guardianPinStore, scope, sessionStore));
  }
}
