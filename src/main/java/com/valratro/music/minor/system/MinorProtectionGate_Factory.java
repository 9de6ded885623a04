/*
 * Builds a MinorProtectionGate from five dependencies: a session provider, core storage, system
 * signals, a navigation signal and a coroutine scope. get() resolves the five providers in that
 * order and passes the values by position to newInstance, which calls the gate's constructor. The
 * factory stores no gate, so each get() constructs a new one.
 */
package com.valratro.music.minor.system;

import com.valratro.music.minor.data.MinorCoreStorage;
import com.valratro.music.minor.network.MinorSessionProvider;
import com.valratro.music.minor.ui.MinorNavigationSignal;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class MinorProtectionGate_Factory implements Factory<MinorProtectionGate> {
  private final Provider<MinorSessionProvider> providerProvider;

  private final Provider<MinorCoreStorage> storageProvider;

  private final Provider<MinorSystemSignalProvider> systemSignalsProvider;

  private final Provider<MinorNavigationSignal> navigationProvider;

  /**
   * The coroutine scope is passed to the gate like every other dependency. Which scope the gate
   * receives depends entirely on the binding behind this provider.
   */
  private final Provider<CoroutineScope> scopeProvider;

  private MinorProtectionGate_Factory(Provider<MinorSessionProvider> providerProvider,
      Provider<MinorCoreStorage> storageProvider,
      Provider<MinorSystemSignalProvider> systemSignalsProvider,
      Provider<MinorNavigationSignal> navigationProvider, Provider<CoroutineScope> scopeProvider) {
    this.providerProvider = providerProvider;
    this.storageProvider = storageProvider;
    this.systemSignalsProvider = systemSignalsProvider;
    this.navigationProvider = navigationProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public MinorProtectionGate get() {
    // The arguments are resolved left to right before the constructor runs, so an exception from
    // any provider means no gate is built.
    return newInstance(providerProvider.get(), storageProvider.get(), systemSignalsProvider.get(), navigationProvider.get(), scopeProvider.get());
  }

  /**
   * All five parameter types are different, so a mismatched argument order fails to compile.
   */
  public static MinorProtectionGate_Factory create(
      Provider<MinorSessionProvider> providerProvider,
      Provider<MinorCoreStorage> storageProvider,
      Provider<MinorSystemSignalProvider> systemSignalsProvider,
      Provider<MinorNavigationSignal> navigationProvider, Provider<CoroutineScope> scopeProvider) {
    return new MinorProtectionGate_Factory(providerProvider, storageProvider, systemSignalsProvider, navigationProvider, scopeProvider);
  }

  /**
   * Takes plain values instead of providers, so a caller that already has all five dependencies
   * can build a gate without going through Dagger.
   */
  public static MinorProtectionGate newInstance(MinorSessionProvider provider,
      MinorCoreStorage storage, MinorSystemSignalProvider systemSignals,
      MinorNavigationSignal navigation, CoroutineScope scope) {
    return new MinorProtectionGate(provider, storage, systemSignals, navigation, scope);
  }
}
