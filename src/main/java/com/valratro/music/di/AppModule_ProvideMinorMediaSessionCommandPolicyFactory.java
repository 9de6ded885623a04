/*
 * Produces a MinorMediaSessionCommandPolicy from a session provider and the canonical media
 * registry, both fetched from providers on each get and passed to the shared AppModule instance.
 * The registry input links this policy to the registry factory, which in turn takes an eligibility
 * coordinator, so resolving a policy may build that whole chain.
 */
package com.valratro.music.di;

import com.valratro.music.minor.network.MinorSessionProvider;
import com.valratro.music.minor.playback.MinorCanonicalMediaRegistry;
import com.valratro.music.minor.playback.MinorMediaSessionCommandPolicy;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideMinorMediaSessionCommandPolicyFactory implements Factory<MinorMediaSessionCommandPolicy> {
  private final Provider<MinorSessionProvider> providerProvider;

  private final Provider<MinorCanonicalMediaRegistry> registryProvider;

  private AppModule_ProvideMinorMediaSessionCommandPolicyFactory(
      Provider<MinorSessionProvider> providerProvider,
      Provider<MinorCanonicalMediaRegistry> registryProvider) {
    this.providerProvider = providerProvider;
    this.registryProvider = registryProvider;
  }

  @Override
  public MinorMediaSessionCommandPolicy get() {
    return provideMinorMediaSessionCommandPolicy(providerProvider.get(), registryProvider.get());
  }

  public static AppModule_ProvideMinorMediaSessionCommandPolicyFactory create(
      Provider<MinorSessionProvider> providerProvider,
      Provider<MinorCanonicalMediaRegistry> registryProvider) {
    return new AppModule_ProvideMinorMediaSessionCommandPolicyFactory(providerProvider, registryProvider);
  }

  public static MinorMediaSessionCommandPolicy provideMinorMediaSessionCommandPolicy(
      MinorSessionProvider provider, MinorCanonicalMediaRegistry registry) {
    // Null from the module is turned into a NullPointerException before the policy reaches any
    // caller.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMinorMediaSessionCommandPolicy(provider, registry));
  }
}
