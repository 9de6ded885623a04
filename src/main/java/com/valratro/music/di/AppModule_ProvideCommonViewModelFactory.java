/*
 * Builds CommonViewModel through the module rather than through the class-keyed ViewModel map used
 * for BaseViewModel. get resolves five dependencies: a pending MediaController future, the API
 * service and three minor-mode playback collaborators. It passes them in that order to the module
 * and rejects a null result.
 */
package com.valratro.music.di;

import androidx.media3.session.MediaController;

import com.valratro.music.minor.playback.MinorPlaybackEligibilityCoordinator;
import com.valratro.music.minor.playback.MinorSingleItemPlaybackQueue;
import com.valratro.music.minor.usage.MinorEnforcementCoordinator;
import com.valratro.music.modules.CommonViewModel;
import com.valratro.music.net.MusicApiService;
import com.google.common.util.concurrent.ListenableFuture;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideCommonViewModelFactory implements Factory<CommonViewModel> {
  /**
   * Holds a future, not a controller: the view model receives the connection attempt and must wait
   * for it to complete before using the MediaController.
   */
  private final Provider<ListenableFuture<MediaController>> mediaControllerFutureProvider;

  private final Provider<MusicApiService> apiServiceProvider;

  /**
   * The same coordinator type is also injected into the media session factory; whether both
   * receive one instance depends on its scope.
   */
  private final Provider<MinorEnforcementCoordinator> minorEnforcementProvider;

  /**
   * The eligibility coordinator type also feeds the authoritative playback starter factory.
   */
  private final Provider<MinorPlaybackEligibilityCoordinator> minorEligibilityProvider;

  private final Provider<MinorSingleItemPlaybackQueue> minorQueueProvider;

  private AppModule_ProvideCommonViewModelFactory(
      Provider<ListenableFuture<MediaController>> mediaControllerFutureProvider,
      Provider<MusicApiService> apiServiceProvider,
      Provider<MinorEnforcementCoordinator> minorEnforcementProvider,
      Provider<MinorPlaybackEligibilityCoordinator> minorEligibilityProvider,
      Provider<MinorSingleItemPlaybackQueue> minorQueueProvider) {
    this.mediaControllerFutureProvider = mediaControllerFutureProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.minorEnforcementProvider = minorEnforcementProvider;
    this.minorEligibilityProvider = minorEligibilityProvider;
    this.minorQueueProvider = minorQueueProvider;
  }

  @Override
  public CommonViewModel get() {
    // Each provider is resolved once per get, in field order; an exception from any of them aborts
    // the call before the module is reached.
    return provideCommonViewModel(mediaControllerFutureProvider.get(), apiServiceProvider.get(), minorEnforcementProvider.get(), minorEligibilityProvider.get(), minorQueueProvider.get());
  }

  public static AppModule_ProvideCommonViewModelFactory create(
      Provider<ListenableFuture<MediaController>> mediaControllerFutureProvider,
      Provider<MusicApiService> apiServiceProvider,
      Provider<MinorEnforcementCoordinator> minorEnforcementProvider,
      Provider<MinorPlaybackEligibilityCoordinator> minorEligibilityProvider,
      Provider<MinorSingleItemPlaybackQueue> minorQueueProvider) {
    return new AppModule_ProvideCommonViewModelFactory(mediaControllerFutureProvider, apiServiceProvider, minorEnforcementProvider, minorEligibilityProvider, minorQueueProvider);
  }

  public static CommonViewModel provideCommonViewModel(
      ListenableFuture<MediaController> mediaControllerFuture, MusicApiService apiService,
      MinorEnforcementCoordinator minorEnforcement,
      MinorPlaybackEligibilityCoordinator minorEligibility,
      MinorSingleItemPlaybackQueue minorQueue) {
    // The static path lets callers that already hold the arguments skip the providers; a null from
    // the module raises a NullPointerException.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideCommonViewModel(mediaControllerFuture, apiService, minorEnforcement, minorEligibility, minorQueue));
  }
}
