/*
 * Supplies MinorSessionPersistence from an Android Context. get() resolves the context provider
 * and passes the Context to the static provide method, which delegates to AppModule.INSTANCE and
 * throws if that returns null.
 */
package com.valratro.music.di;

import android.content.Context;

import com.valratro.music.minor.data.MinorSessionPersistence;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideMinorSessionPersistenceFactory implements Factory<MinorSessionPersistence> {
  private final Provider<Context> contextProvider;

  private AppModule_ProvideMinorSessionPersistenceFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public MinorSessionPersistence get() {
    // The Context is requested from its provider only here, not in create().
    return provideMinorSessionPersistence(contextProvider.get());
  }

  public static AppModule_ProvideMinorSessionPersistenceFactory create(
      Provider<Context> contextProvider) {
    return new AppModule_ProvideMinorSessionPersistenceFactory(contextProvider);
  }

  public static MinorSessionPersistence provideMinorSessionPersistence(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMinorSessionPersistence(context));
  }
}
