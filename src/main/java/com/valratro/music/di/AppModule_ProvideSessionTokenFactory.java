/*
 * Supplies a media3 SessionToken that AppModule builds from a Context. get() resolves the Context
 * on each call and passes it to the module method, and a null result is rejected.
 */
package com.valratro.music.di;

import android.content.Context;

import androidx.media3.session.SessionToken;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideSessionTokenFactory implements Factory<SessionToken> {
  private final Provider<Context> contextProvider;

  private AppModule_ProvideSessionTokenFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SessionToken get() {
    // Nothing is kept between calls, so each get() asks for the Context again and rebuilds the
    // token.
    return provideSessionToken(contextProvider.get());
  }

  public static AppModule_ProvideSessionTokenFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideSessionTokenFactory(contextProvider);
  }

  public static SessionToken provideSessionToken(Context context) {
    // Throws a NullPointerException if the module method returns null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideSessionToken(context));
  }
}
