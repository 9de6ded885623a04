/*
 * Supplies a MinorCanonicalMediaRegistry to Dagger by resolving a MinorSessionProvider and a
 * MinorPlaybackEligibilityCoordinator from its two providers and passing them to the shared
 * AppModule instance. Callers get the factory through create, and each get call builds a fresh
 * registry because nothing here caches the result.
 */
package com.valratro.music.di;

import com.valratro.music.minor.network.MinorSessionProvider;
import com.valratro.music.minor.playback.MinorCanonicalMediaRegistry;
import com.valratro.music.minor.playback.MinorPlaybackEligibilityCoordinator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideMinorCanonicalMediaRegistryFactory implements Factory<MinorCanonicalMediaRegistry> {
  private final Provider<MinorSessionProvider> providerProvider;

  private final Provider<MinorPlaybackEligibilityCoordinator> eligibilityProvider;

  private AppModule_ProvideMinorCanonicalMediaRegistryFactory(
      Provider<MinorSessionProvider> providerProvider,
      Provider<MinorPlaybackEligibilityCoordinator> eligibilityProvider) {
    this.providerProvider = providerProvider;
    this.eligibilityProvider = eligibilityProvider;
  }

  @Override
  public MinorCanonicalMediaRegistry get() {
    // Both providers are asked again on every call, in argument order.
    return provideMinorCanonicalMediaRegistry(providerProvider.get(), eligibilityProvider.get());
  }

  public static AppModule_ProvideMinorCanonicalMediaRegistryFactory create(
      Provider<MinorSessionProvider> providerProvider,
      Provider<MinorPlaybackEligibilityCoordinator> eligibilityProvider) {
    return new AppModule_ProvideMinorCanonicalMediaRegistryFactory(providerProvider, eligibilityProvider);
  }

  public static MinorCanonicalMediaRegistry provideMinorCanonicalMediaRegistry(
      MinorSessionProvider provider, MinorPlaybackEligibilityCoordinator eligibility) {
    // checkNotNullFromProvides throws NullPointerException when the module method returns null, so
    // a missing registry fails here rather than at a later use.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMinorCanonicalMediaRegistry(provider, eligibility));
  }
}
