/*
 * Assembles the EncryptedMinorSessionStore from three parts: a persistence layer, a
 * MinorSessionCipher and a MinorSessionProvider. get resolves them in that order and hands them to
 * the module, which does the construction and must not return null.
 */
package com.valratro.music.di;

import com.valratro.music.minor.data.EncryptedMinorSessionStore;
import com.valratro.music.minor.data.MinorSessionCipher;
import com.valratro.music.minor.data.MinorSessionPersistence;
import com.valratro.music.minor.network.MinorSessionProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideEncryptedMinorSessionStoreFactory implements Factory<EncryptedMinorSessionStore> {
  private final Provider<MinorSessionPersistence> persistenceProvider;

  private final Provider<MinorSessionCipher> cipherProvider;

  /**
   * Supplies a MinorSessionProvider; the same type is also passed to the media session factory.
   */
  private final Provider<MinorSessionProvider> providerProvider;

  private AppModule_ProvideEncryptedMinorSessionStoreFactory(
      Provider<MinorSessionPersistence> persistenceProvider,
      Provider<MinorSessionCipher> cipherProvider, Provider<MinorSessionProvider> providerProvider) {
    this.persistenceProvider = persistenceProvider;
    this.cipherProvider = cipherProvider;
    this.providerProvider = providerProvider;
  }

  @Override
  public EncryptedMinorSessionStore get() {
    // Arguments are evaluated left to right, so the persistence provider runs first; an exception
    // there means the cipher and session providers are never asked.
    return provideEncryptedMinorSessionStore(persistenceProvider.get(), cipherProvider.get(), providerProvider.get());
  }

  public static AppModule_ProvideEncryptedMinorSessionStoreFactory create(
      Provider<MinorSessionPersistence> persistenceProvider,
      Provider<MinorSessionCipher> cipherProvider, Provider<MinorSessionProvider> providerProvider) {
    return new AppModule_ProvideEncryptedMinorSessionStoreFactory(persistenceProvider, cipherProvider, providerProvider);
  }

  public static EncryptedMinorSessionStore provideEncryptedMinorSessionStore(
      MinorSessionPersistence persistence, MinorSessionCipher cipher,
      MinorSessionProvider provider) {
    // A null store from the module becomes a NullPointerException here rather than reaching the
    // caller.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideEncryptedMinorSessionStore(persistence, cipher, provider));
  }
}
