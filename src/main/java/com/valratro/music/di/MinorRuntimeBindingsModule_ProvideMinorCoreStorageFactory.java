/*
 * Supplies Dagger with the MinorCoreStorage instance. get() takes a Context from the stored
 * provider and passes it to the module singleton's provideMinorCoreStorage. The constructor is
 * private, so create() is the only way to build this factory.
 */
package com.valratro.music.di;

import android.content.Context;

import com.valratro.music.minor.data.MinorCoreStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class MinorRuntimeBindingsModule_ProvideMinorCoreStorageFactory implements Factory<MinorCoreStorage> {
  private final Provider<Context> contextProvider;

  private MinorRuntimeBindingsModule_ProvideMinorCoreStorageFactory(
      Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public MinorCoreStorage get() {
    return provideMinorCoreStorage(contextProvider.get());
  }

  public static MinorRuntimeBindingsModule_ProvideMinorCoreStorageFactory create(
      Provider<Context> contextProvider) {
    return new MinorRuntimeBindingsModule_ProvideMinorCoreStorageFactory(contextProvider);
  }

  public static MinorCoreStorage provideMinorCoreStorage(Context context) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, so a
    // consumer never receives a null storage.
    return Preconditions.checkNotNullFromProvides(MinorRuntimeBindingsModule.INSTANCE.provideMinorCoreStorage(context));
  }
}
