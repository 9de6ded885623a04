/*
 * Creates MinorContentViewModel instances from a content repository and a session provider. get()
 * resolves both providers and passes the values to newInstance, which calls the view model
 * constructor. Nothing is stored here, so every get() returns a new view model.
 */
package com.valratro.music.minor.ui;

import com.valratro.music.minor.content.MinorContentRepository;
import com.valratro.music.minor.network.MinorSessionProvider;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MinorContentViewModel_Factory implements Factory<MinorContentViewModel> {
  private final Provider<MinorContentRepository> repositoryProvider;

  private final Provider<MinorSessionProvider> providerProvider;

  private MinorContentViewModel_Factory(Provider<MinorContentRepository> repositoryProvider,
      Provider<MinorSessionProvider> providerProvider) {
    this.repositoryProvider = repositoryProvider;
    this.providerProvider = providerProvider;
  }

  @Override
  public MinorContentViewModel get() {
    // The repository is resolved before the session provider. If either provider throws, no view
    // model is created.
    return newInstance(repositoryProvider.get(), providerProvider.get());
  }

  public static MinorContentViewModel_Factory create(
      Provider<MinorContentRepository> repositoryProvider,
      Provider<MinorSessionProvider> providerProvider) {
    return new MinorContentViewModel_Factory(repositoryProvider, providerProvider);
  }

  /**
   * Works without providers, so code that already holds both dependencies can build the view model
   * directly.
   */
  public static MinorContentViewModel newInstance(MinorContentRepository repository,
      MinorSessionProvider provider) {
    return new MinorContentViewModel(repository, provider);
  }
}
