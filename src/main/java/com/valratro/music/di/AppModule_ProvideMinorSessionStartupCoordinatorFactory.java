/*
 * Supplies a MinorSessionStartupCoordinator to Dagger by resolving a repository, a session
 * provider, a protection gate, a Context and a CoroutineScope, then passing them to AppModule's
 * module method. create() stores the five providers, and get() resolves them on each call. The
 * static provide method null-checks the result. The class keeps no coordinator of its own, so
 * every get() call runs the module method again.
 */
package com.valratro.music.di;

import android.content.Context;

import com.valratro.music.minor.data.MinorModeRepository;
import com.valratro.music.minor.data.MinorSessionStartupCoordinator;
import com.valratro.music.minor.network.MinorSessionProvider;
import com.valratro.music.minor.system.MinorProtectionGate;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class AppModule_ProvideMinorSessionStartupCoordinatorFactory implements Factory<MinorSessionStartupCoordinator> {
  private final Provider<MinorModeRepository> repositoryProvider;

  private final Provider<MinorSessionProvider> providerProvider;

  private final Provider<MinorProtectionGate> protectionGateProvider;

  private final Provider<Context> contextProvider;

  private final Provider<CoroutineScope> scopeProvider;

  /**
   * Private, so instances come only through create(); the providers are stored unresolved, so
   * nothing is built until get() is called.
   */
  private AppModule_ProvideMinorSessionStartupCoordinatorFactory(
      Provider<MinorModeRepository> repositoryProvider,
      Provider<MinorSessionProvider> providerProvider,
      Provider<MinorProtectionGate> protectionGateProvider, Provider<Context> contextProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.repositoryProvider = repositoryProvider;
    this.providerProvider = providerProvider;
    this.protectionGateProvider = protectionGateProvider;
    this.contextProvider = contextProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public MinorSessionStartupCoordinator get() {
    // Java evaluates arguments left to right, so the providers are resolved in parameter order; if
    // any one of them throws, the module method is never reached.
    return provideMinorSessionStartupCoordinator(repositoryProvider.get(), providerProvider.get(), protectionGateProvider.get(), contextProvider.get(), scopeProvider.get());
  }

  public static AppModule_ProvideMinorSessionStartupCoordinatorFactory create(
      Provider<MinorModeRepository> repositoryProvider,
      Provider<MinorSessionProvider> providerProvider,
      Provider<MinorProtectionGate> protectionGateProvider, Provider<Context> contextProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new AppModule_ProvideMinorSessionStartupCoordinatorFactory(repositoryProvider, providerProvider, protectionGateProvider, contextProvider, scopeProvider);
  }

  public static MinorSessionStartupCoordinator provideMinorSessionStartupCoordinator(
      MinorModeRepository repository, MinorSessionProvider provider,
      MinorProtectionGate protectionGate, Context context, CoroutineScope scope) {
    // checkNotNullFromProvides throws a NullPointerException when the module method returns null,
    // so this binding never hands null to its callers.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMinorSessionStartupCoordinator(repository, provider, protectionGate, context, scope));
  }
}
