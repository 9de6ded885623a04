/*
 * Builds CommonViewModel instances by keeping one Provider for each of the five constructor
 * arguments. create() wraps the providers in a factory, and get() pulls a value from every
 * provider in constructor order and passes them to newInstance(). newInstance() makes the plain
 * constructor call, so a caller that already holds the dependencies can skip the providers. No
 * dependency is resolved until get() runs.
 */
package com.valratro.music.modules;

import androidx.media3.session.MediaController;

import com.valratro.music.minor.playback.MinorPlaybackEligibilityCoordinator;
import com.valratro.music.minor.playback.MinorSingleItemPlaybackQueue;
import com.valratro.music.minor.usage.MinorEnforcementCoordinator;
import com.valratro.music.net.MusicApiService;
import com.google.common.util.concurrent.ListenableFuture;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CommonViewModel_Factory implements Factory<CommonViewModel> {
  private final Provider<MusicApiService> apiServiceProvider;

  /**
   * The provider yields a future rather than a connected MediaController, and the factory passes
   * that future on unresolved, so building the view model never waits for the controller.
   */
  private final Provider<ListenableFuture<MediaController>> mediaControllerFutureProvider;

  private final Provider<MinorEnforcementCoordinator> minorEnforcementProvider;

  private final Provider<MinorPlaybackEligibilityCoordinator> minorEligibilityProvider;

  private final Provider<MinorSingleItemPlaybackQueue> minorQueueProvider;

  /**
   * The constructor is private, so instances come only from create(); it stores the providers
   * without calling any of them.
   */
  private CommonViewModel_Factory(Provider<MusicApiService> apiServiceProvider,
      Provider<ListenableFuture<MediaController>> mediaControllerFutureProvider,
      Provider<MinorEnforcementCoordinator> minorEnforcementProvider,
      Provider<MinorPlaybackEligibilityCoordinator> minorEligibilityProvider,
      Provider<MinorSingleItemPlaybackQueue> minorQueueProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.mediaControllerFutureProvider = mediaControllerFutureProvider;
    this.minorEnforcementProvider = minorEnforcementProvider;
    this.minorEligibilityProvider = minorEligibilityProvider;
    this.minorQueueProvider = minorQueueProvider;
  }

  @Override
  public CommonViewModel get() {
    // Every call asks each provider again, so whether two view models share a dependency depends
    // on how that Provider is scoped, not on this factory; the argument order must match
    // newInstance() and the CommonViewModel constructor.
    return newInstance(apiServiceProvider.get(), mediaControllerFutureProvider.get(), minorEnforcementProvider.get(), minorEligibilityProvider.get(), minorQueueProvider.get());
  }

  public static CommonViewModel_Factory create(
      Provider<MusicApiService> apiServiceProvider,
      Provider<ListenableFuture<MediaController>> mediaControllerFutureProvider,
      Provider<MinorEnforcementCoordinator> minorEnforcementProvider,
      Provider<MinorPlaybackEligibilityCoordinator> minorEligibilityProvider,
      Provider<MinorSingleItemPlaybackQueue> minorQueueProvider) {
    return new CommonViewModel_Factory(apiServiceProvider, mediaControllerFutureProvider, minorEnforcementProvider, minorEligibilityProvider, minorQueueProvider);
  }

  public static CommonViewModel newInstance(MusicApiService apiService,
      ListenableFuture<MediaController> mediaControllerFuture,
      MinorEnforcementCoordinator minorEnforcement,
      MinorPlaybackEligibilityCoordinator minorEligibility,
      MinorSingleItemPlaybackQueue minorQueue) {
    return new CommonViewModel(apiService, mediaControllerFuture, minorEnforcement, minorEligibility, minorQueue);
  }
}
