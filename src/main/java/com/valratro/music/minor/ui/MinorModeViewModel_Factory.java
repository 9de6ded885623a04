/*
 * Builds MinorModeViewModel from eleven dependencies. They are mode and session repositories, an
 * API service, a guardian PIN store, encrypted session and favorites stores, system and navigation
 * signals, a media cache, an enforcement coordinator and a session provider. get() resolves every
 * provider in declaration order and passes the values by position to newInstance, which calls the
 * constructor. Nothing is cached here, so each get() produces a new view model. Whether its
 * dependencies are shared depends on how each provider is scoped.
 */
package com.valratro.music.minor.ui;

import androidx.media3.datasource.cache.SimpleCache;

import com.valratro.music.minor.data.EncryptedMinorSessionStore;
import com.valratro.music.minor.data.GuardianPinStore;
import com.valratro.music.minor.data.LocalMinorFavoritesStore;
import com.valratro.music.minor.data.MinorModeRepository;
import com.valratro.music.minor.data.MinorSessionRepository;
import com.valratro.music.minor.network.MinorApiService;
import com.valratro.music.minor.network.MinorSessionProvider;
import com.valratro.music.minor.system.MinorSystemSignalProvider;
import com.valratro.music.minor.usage.MinorEnforcementCoordinator;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MinorModeViewModel_Factory implements Factory<MinorModeViewModel> {
  private final Provider<MinorModeRepository> modeRepositoryProvider;

  private final Provider<MinorApiService> apiProvider;

  private final Provider<GuardianPinStore> pinStoreProvider;

  /**
   * The session repository, the encrypted session store below and the session provider at the end
   * are three separate bindings. Each one is resolved independently.
   */
  private final Provider<MinorSessionRepository> sessionRepositoryProvider;

  private final Provider<EncryptedMinorSessionStore> sessionStoreProvider;

  private final Provider<LocalMinorFavoritesStore> favoritesStoreProvider;

  private final Provider<MinorSystemSignalProvider> systemSignalsProvider;

  private final Provider<MinorNavigationSignal> navigationProvider;

  /**
   * SimpleCache is the Media3 on-disk media cache. The view model receives it directly, the same
   * way as the other dependencies.
   */
  private final Provider<SimpleCache> mediaCacheProvider;

  private final Provider<MinorEnforcementCoordinator> minorEnforcementProvider;

  /**
   * This field has no Provider suffix in its name, but it still holds a Provider of
   * MinorSessionProvider and is unwrapped with get() like every other field.
   */
  private final Provider<MinorSessionProvider> minorSessionProvider;

  /**
   * Only stores the providers and calls none of them, so no dependency is created until get()
   * runs.
   */
  private MinorModeViewModel_Factory(Provider<MinorModeRepository> modeRepositoryProvider,
      Provider<MinorApiService> apiProvider, Provider<GuardianPinStore> pinStoreProvider,
      Provider<MinorSessionRepository> sessionRepositoryProvider,
      Provider<EncryptedMinorSessionStore> sessionStoreProvider,
      Provider<LocalMinorFavoritesStore> favoritesStoreProvider,
      Provider<MinorSystemSignalProvider> systemSignalsProvider,
      Provider<MinorNavigationSignal> navigationProvider,
      Provider<SimpleCache> mediaCacheProvider,
      Provider<MinorEnforcementCoordinator> minorEnforcementProvider,
      Provider<MinorSessionProvider> minorSessionProvider) {
    this.modeRepositoryProvider = modeRepositoryProvider;
    this.apiProvider = apiProvider;
    this.pinStoreProvider = pinStoreProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.sessionStoreProvider = sessionStoreProvider;
    this.favoritesStoreProvider = favoritesStoreProvider;
    this.systemSignalsProvider = systemSignalsProvider;
    this.navigationProvider = navigationProvider;
    this.mediaCacheProvider = mediaCacheProvider;
    this.minorEnforcementProvider = minorEnforcementProvider;
    this.minorSessionProvider = minorSessionProvider;
  }

  @Override
  public MinorModeViewModel get() {
    // The arguments are resolved left to right. If a provider throws, the values already resolved
    // have been built, but no view model is constructed.
    return newInstance(modeRepositoryProvider.get(), apiProvider.get(), pinStoreProvider.get(), sessionRepositoryProvider.get(), sessionStoreProvider.get(), favoritesStoreProvider.get(), systemSignalsProvider.get(), navigationProvider.get(), mediaCacheProvider.get(), minorEnforcementProvider.get(), minorSessionProvider.get());
  }

  /**
   * All eleven parameter types are different, so any reordering is a compile error rather than a
   * silent swap of dependencies.
   */
  public static MinorModeViewModel_Factory create(
      Provider<MinorModeRepository> modeRepositoryProvider, Provider<MinorApiService> apiProvider,
      Provider<GuardianPinStore> pinStoreProvider,
      Provider<MinorSessionRepository> sessionRepositoryProvider,
      Provider<EncryptedMinorSessionStore> sessionStoreProvider,
      Provider<LocalMinorFavoritesStore> favoritesStoreProvider,
      Provider<MinorSystemSignalProvider> systemSignalsProvider,
      Provider<MinorNavigationSignal> navigationProvider,
      Provider<SimpleCache> mediaCacheProvider,
      Provider<MinorEnforcementCoordinator> minorEnforcementProvider,
      Provider<MinorSessionProvider> minorSessionProvider) {
    return new MinorModeViewModel_Factory(modeRepositoryProvider, apiProvider, pinStoreProvider, sessionRepositoryProvider, sessionStoreProvider, favoritesStoreProvider, systemSignalsProvider, navigationProvider, mediaCacheProvider, minorEnforcementProvider, minorSessionProvider);
  }

  /**
   * Can be called directly with ready-made values, which are passed to the constructor in the
   * order of the parameters. Any change to the constructor's signature must be made here, in
   * get(), in create() and in the fields.
   */
  public static MinorModeViewModel newInstance(MinorModeRepository modeRepository,
      MinorApiService api, GuardianPinStore pinStore,
      MinorSessionRepository sessionRepository, EncryptedMinorSessionStore sessionStore,
      LocalMinorFavoritesStore favoritesStore, MinorSystemSignalProvider systemSignals,
      MinorNavigationSignal navigation, SimpleCache mediaCache,
      MinorEnforcementCoordinator minorEnforcement, MinorSessionProvider minorSessionProvider) {
    return new MinorModeViewModel(modeRepository, api, pinStore, sessionRepository, sessionStore, favoritesStore, systemSignals, navigation, mediaCache, minorEnforcement, minorSessionProvider);
  }
}
