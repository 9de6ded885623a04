/*
 * Supplies a MinorParentSettingsMutator built from core storage and the guardian PIN store, which
 * get fetches from its providers and hands to the shared AppModule instance. The mode repository
 * factory takes the same two store types, so the mutator and the repository work on shared stores
 * only if the providers given to both return the same objects.
 */
package com.valratro.music.di;

import com.valratro.music.minor.data.GuardianPinStore;
import com.valratro.music.minor.data.MinorCoreStorage;
import com.valratro.music.minor.usage.MinorParentSettingsMutator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideMinorParentSettingsMutatorFactory implements Factory<MinorParentSettingsMutator> {
  private final Provider<MinorCoreStorage> storageProvider;

  private final Provider<GuardianPinStore> guardianPinStoreProvider;

  private AppModule_ProvideMinorParentSettingsMutatorFactory(
      Provider<MinorCoreStorage> storageProvider,
      Provider<GuardianPinStore> guardianPinStoreProvider) {
    this.storageProvider = storageProvider;
    this.guardianPinStoreProvider = guardianPinStoreProvider;
  }

  @Override
  public MinorParentSettingsMutator get() {
    return provideMinorParentSettingsMutator(storageProvider.get(), guardianPinStoreProvider.get());
  }

  public static AppModule_ProvideMinorParentSettingsMutatorFactory create(
      Provider<MinorCoreStorage> storageProvider,
      Provider<GuardianPinStore> guardianPinStoreProvider) {
    return new AppModule_ProvideMinorParentSettingsMutatorFactory(storageProvider, guardianPinStoreProvider);
  }

  public static MinorParentSettingsMutator provideMinorParentSettingsMutator(
      MinorCoreStorage storage, GuardianPinStore guardianPinStore) {
    // Throws NullPointerException if the module hands back null instead of a mutator.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMinorParentSettingsMutator(storage, guardianPinStore));
  }
}
