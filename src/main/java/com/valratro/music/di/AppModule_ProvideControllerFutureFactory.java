/*
 * Produces a ListenableFuture of MediaController by passing a Context and a SessionToken to the
 * module, so callers get an asynchronous connection rather than a ready controller.
 */
package com.valratro.music.di;

import android.content.Context;

import androidx.media3.session.MediaController;
import androidx.media3.session.SessionToken;

import com.google.common.util.concurrent.ListenableFuture;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideControllerFutureFactory implements Factory<ListenableFuture<MediaController>> {
  private final Provider<Context> contextProvider;

  /**
   * The token identifies which media session the controller will connect to.
   */
  private final Provider<SessionToken> sessionTokenProvider;

  private AppModule_ProvideControllerFutureFactory(Provider<Context> contextProvider,
      Provider<SessionToken> sessionTokenProvider) {
    this.contextProvider = contextProvider;
    this.sessionTokenProvider = sessionTokenProvider;
  }

  @Override
  public ListenableFuture<MediaController> get() {
    // Each get calls the module again; whether that starts a new connection or returns a shared
    // future is up to the module and the component's scoping.
    return provideControllerFuture(contextProvider.get(), sessionTokenProvider.get());
  }

  public static AppModule_ProvideControllerFutureFactory create(
      Provider<Context> contextProvider, Provider<SessionToken> sessionTokenProvider) {
    return new AppModule_ProvideControllerFutureFactory(contextProvider, sessionTokenProvider);
  }

  public static ListenableFuture<MediaController> provideControllerFuture(Context context,
      SessionToken sessionToken) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideControllerFuture(context, sessionToken));
  }
}
