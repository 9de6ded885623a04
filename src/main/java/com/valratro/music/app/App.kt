/*
 * Hilt-managed Application class. At startup it launches the minor-session and minor-enforcement
 * coordinators, gives the download/upload manager the injected OkHttpClient, and sets up centered
 * toasts. It also supplies Coil with an image loader that has memory and disk caching enabled.
 */
package com.valratro.music.app

import android.app.Application
import android.view.Gravity

import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.disk.DiskCache
import coil.memory.MemoryCache
import coil.request.CachePolicy

import com.valratro.music.BuildConfig
import com.valratro.music.minor.data.MinorSessionStartupCoordinator
import com.valratro.music.minor.usage.MinorEnforcementCoordinator
import com.zendaro.download.DownUploadManager
import com.hjq.toast.Toaster

import dagger.hilt.android.HiltAndroidApp

import javax.inject.Inject

import okhttp3.OkHttpClient

@HiltAndroidApp
class App : Hilt_App(), ImageLoaderFactory {
    @Inject
    internal lateinit var minorSessionStartup: MinorSessionStartupCoordinator

    @Inject
    lateinit var minorEnforcement: MinorEnforcementCoordinator

    @Inject
    lateinit var apiIdentityClient: OkHttpClient

    override fun onCreate() {
        // This must run first. Hilt injects the lateinit fields here, so reading them earlier
        // throws UninitializedPropertyAccessException.
        super.onCreate()
        // This is set before the coordinators start, so App.application is ready after this point.
        // Reading it before onCreate throws.
        application = this
        minorSessionStartup.start()
        minorEnforcement.start()
        DownUploadManager.configureApiIdentityClient(apiIdentityClient, BuildConfig.backend("https://api.songhub.example/api/app/"))
        Toaster.init(this)
        Toaster.setGravity(Gravity.CENTER)
    }

    override fun newImageLoader(): ImageLoader {
        return ImageLoader(this).newBuilder()
            .memoryCachePolicy(CachePolicy.ENABLED)
            .memoryCache {
                // The memory cache is capped at 10% of the app's available memory, and strong
                // references to entries are kept.
                MemoryCache.Builder(this) //内存最大值为10%
                    .maxSizePercent(0.1)
                    .strongReferencesEnabled(true).build()
            }
            .diskCachePolicy(CachePolicy.ENABLED)
            .diskCache {
                // Coil sizes the disk cache as 0.99 of the space on cacheDir's volume.
                DiskCache.Builder().maxSizePercent(0.99)
                    .directory(cacheDir).build()
            }
            .build()
    }

    companion object {
        /**
         * Holds the instance assigned in onCreate.
         */
        lateinit var application: Application
    }
}
