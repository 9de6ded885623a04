/*
 * Registers app-wide Hilt singletons: both API interfaces are generated from the one injected
 * Retrofit instance, so they share its base URL and HTTP client, and core storage is bound to the
 * settings store.
 */
package com.valratro.music.di

import android.content.Context
import com.valratro.music.minor.content.MinorContentApiService
import com.valratro.music.minor.data.MinorCoreStorage
import com.valratro.music.minor.data.MinorSettingsStore
import com.valratro.music.minor.network.MinorApiService
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import retrofit2.Retrofit

@Module
@InstallIn(SingletonComponent::class)
internal object MinorRuntimeBindingsModule {
    @Provides
    @Singleton
    fun provideMinorApiService(retrofit: Retrofit): MinorApiService = retrofit.create(MinorApiService::class.java)

    @Provides
    @Singleton
    fun provideMinorContentApiService(retrofit: Retrofit): MinorContentApiService = retrofit.create(MinorContentApiService::class.java)

    /**
     * Callers asking for MinorCoreStorage receive a MinorSettingsStore built on the application
     * Context, which lives as long as the process rather than any single screen.
     */
    @Provides
    @Singleton
    fun provideMinorCoreStorage(@ApplicationContext context: Context): MinorCoreStorage = MinorSettingsStore(context)
}
