/*
 * Builds a MinorSessionRepository from the MinorApiService, the encrypted session store,
 * MinorCoreStorage and the GuardianPinStore. create() stores a provider for each input. get()
 * resolves them in that order and forwards the results to the static provide method, which calls
 * AppModule.INSTANCE and throws a NullPointerException if that returns null.
 */
package com.valratro.music.di;

import com.valratro.music.minor.data.EncryptedMinorSessionStore;
import com.valratro.music.minor.data.GuardianPinStore;
import com.valratro.music.minor.data.MinorCoreStorage;
import com.valratro.music.minor.data.MinorSessionRepository;
import com.valratro.music.minor.network.MinorApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideMinorSessionRepositoryFactory implements Factory<MinorSessionRepository> {
  private final Provider<MinorApiService> apiProvider;

  private final Provider<EncryptedMinorSessionStore> sessionStoreProvider;

  private final Provider<MinorCoreStorage> storageProvider;

  private final Provider<GuardianPinStore> guardianPinStoreProvider;

  private AppModule_ProvideMinorSessionRepositoryFactory(Provider<MinorApiService> apiProvider,
      Provider<EncryptedMinorSessionStore> sessionStoreProvider,
      Provider<MinorCoreStorage> storageProvider,
      Provider<GuardianPinStore> guardianPinStoreProvider) {
    this.apiProvider = apiProvider;
    this.sessionStoreProvider = sessionStoreProvider;
    this.storageProvider = storageProvider;
    this.guardianPinStoreProvider = guardianPinStoreProvider;
  }

  @Override
  public MinorSessionRepository get() {
    // All four providers are queried on each call, starting with the API service. An exception
    // from any of them stops the remaining ones from being queried.
    return provideMinorSessionRepository(apiProvider.get(), sessionStoreProvider.get(), storageProvider.get(), guardianPinStoreProvider.get());
  }

  public static AppModule_ProvideMinorSessionRepositoryFactory create(
      Provider<MinorApiService> apiProvider,
      Provider<EncryptedMinorSessionStore> sessionStoreProvider,
      Provider<MinorCoreStorage> storageProvider,
      Provider<GuardianPinStore> guardianPinStoreProvider) {
    return new AppModule_ProvideMinorSessionRepositoryFactory(apiProvider, sessionStoreProvider, storageProvider, guardianPinStoreProvider);
  }

  /**
   * The third parameter is named minorCoreStorage while its field is storageProvider; both carry
   * the same MinorCoreStorage input in the same position.
   */
  public static MinorSessionRepository provideMinorSessionRepository(MinorApiService api,
      EncryptedMinorSessionStore sessionStore, MinorCoreStorage minorCoreStorage,
      GuardianPinStore guardianPinStore) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMinorSessionRepository(api, sessionStore, minorCoreStorage, guardianPinStore));
  }
}
