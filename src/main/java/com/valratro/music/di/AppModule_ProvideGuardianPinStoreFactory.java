/*
 * Builds the GuardianPinStore by resolving a MinorCoreStorage and a PinCipher and handing both to
 * the module, which returns the store or fails the null check.
 */
package com.valratro.music.di;

import com.valratro.music.minor.data.GuardianPinStore;
import com.valratro.music.minor.data.MinorCoreStorage;
import com.valratro.music.minor.data.PinCipher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideGuardianPinStoreFactory implements Factory<GuardianPinStore> {
  /**
   * MinorCoreStorage also backs the favorites store factory, so both stores draw on the same
   * storage type.
   */
  private final Provider<MinorCoreStorage> storageProvider;

  private final Provider<PinCipher> cipherProvider;

  private AppModule_ProvideGuardianPinStoreFactory(Provider<MinorCoreStorage> storageProvider,
      Provider<PinCipher> cipherProvider) {
    this.storageProvider = storageProvider;
    this.cipherProvider = cipherProvider;
  }

  @Override
  public GuardianPinStore get() {
    // Storage is resolved before the cipher, and both are fetched anew on each get.
    return provideGuardianPinStore(storageProvider.get(), cipherProvider.get());
  }

  public static AppModule_ProvideGuardianPinStoreFactory create(
      Provider<MinorCoreStorage> storageProvider, Provider<PinCipher> cipherProvider) {
    return new AppModule_ProvideGuardianPinStoreFactory(storageProvider, cipherProvider);
  }

  public static GuardianPinStore provideGuardianPinStore(MinorCoreStorage storage,
      PinCipher cipher) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideGuardianPinStore(storage, cipher));
  }
}
