/*
 * Builds the app's Hilt singleton graph: the main API and third-party HTTP stacks, the
 * keystore-backed minor-session and guardian PIN stores, a trusted clock, and one cached ExoPlayer
 * with minor-mode playback guards layered over it. MinorSessionProvider is central. It is
 * registered with IdentityProviderRegistry when it is created, many components read identity
 * snapshots from it, and several register hooks that run before an identity mutation. The one
 * ExoPlayer instance is shared by the eligibility boundary, the looper dispatcher, the fatal
 * controller, the single-item queue, the resume authorizer, the media session and the playback
 * controller, so all of them act on the same queue and position. Dagger builds providers in the
 * order their parameters demand. The MediaSession exposes the player only through
 * GuardedMediaSessionPlayer. The plain helpers at the end convert MusicModel and MediaItem values
 * into canonical descriptors and fold Player command constants into a smaller enum.
 */
package com.valratro.music.di

import android.app.ActivityManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Process

import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.CacheDataSink
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.NoOpCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.session.MediaController
import androidx.media3.session.MediaSession
import androidx.media3.session.SessionError
import androidx.media3.session.SessionResult
import androidx.media3.session.SessionToken

import com.valratro.music.BuildConfig
import com.valratro.music.MainActivity
import com.valratro.music.datastore.get
import com.valratro.music.mediaplayer.notification.MusicNotificationManager
import com.valratro.music.mediaplayer.service.MusicService
import com.valratro.music.minor.content.MinorContentApiService
import com.valratro.music.minor.content.MinorContentRemote
import com.valratro.music.minor.content.MinorContentRepository
import com.valratro.music.minor.content.RetrofitMinorContentRemote
import com.valratro.music.minor.data.AndroidKeystoreMinorSessionCipher
import com.valratro.music.minor.data.AndroidKeystorePinCipher
import com.valratro.music.minor.data.AndroidMinorSessionPersistence
import com.valratro.music.minor.data.EncryptedGuardianPinStore
import com.valratro.music.minor.data.EncryptedMinorSessionStore
import com.valratro.music.minor.data.GuardianPinStore
import com.valratro.music.minor.data.LocalMinorFavoritesStore
import com.valratro.music.minor.data.MinorCoreStorage
import com.valratro.music.minor.data.MinorModeRepository
import com.valratro.music.minor.data.MinorModeState
import com.valratro.music.minor.data.MinorRefreshContext
import com.valratro.music.minor.data.MinorSessionCipher
import com.valratro.music.minor.data.MinorSessionPersistence
import com.valratro.music.minor.data.MinorSessionRepository
import com.valratro.music.minor.data.MinorSessionStartupCoordinator
import com.valratro.music.minor.data.PinCipher
import com.valratro.music.minor.network.DefaultMinorSessionInvalidHandler
import com.valratro.music.minor.network.IdentityProviderRegistry
import com.valratro.music.minor.network.MinorApiService
import com.valratro.music.minor.network.MinorIdentitySnapshot
import com.valratro.music.minor.network.MinorJson
import com.valratro.music.minor.network.MinorSessionInterceptor
import com.valratro.music.minor.network.MinorSessionInvalidHandler
import com.valratro.music.minor.network.MinorSessionNavigator
import com.valratro.music.minor.network.MinorSessionProvider
import com.valratro.music.minor.network.NetworkClientPolicy
import com.valratro.music.minor.network.TrustedApiEndpoint
import com.valratro.music.minor.playback.GuardedMediaSessionPlayer
import com.valratro.music.minor.playback.Media3MinorEligibilityPlaybackBoundary
import com.valratro.music.minor.playback.MinorAuthoritativePlaybackStarter
import com.valratro.music.minor.playback.MinorCanonicalMediaDescriptor
import com.valratro.music.minor.playback.MinorCanonicalMediaRegistry
import com.valratro.music.minor.playback.MinorEligibilityPlaybackBoundary
import com.valratro.music.minor.playback.MinorMediaPlayerCommand
import com.valratro.music.minor.playback.MinorMediaSessionCommandPolicy
import com.valratro.music.minor.playback.MinorPinnedPlaybackResumeAuthorizer
import com.valratro.music.minor.playback.MinorPlaybackEligibilityCoordinator
import com.valratro.music.minor.playback.MinorPlaybackFatalController
import com.valratro.music.minor.playback.MinorPlaybackResumeAuthorizer
import com.valratro.music.minor.playback.MinorPlayerLooperStartDispatcher
import com.valratro.music.minor.playback.MinorPlaybackStartLinearizer
import com.valratro.music.minor.playback.MinorPlayerMutationBoundary
import com.valratro.music.minor.playback.MinorResumePlayerBoundary
import com.valratro.music.minor.playback.MinorSingleItemPlaybackQueue
import com.valratro.music.minor.playback.MinorSingleItemPlayerBoundary
import com.valratro.music.minor.policy.MonotonicTrustedClock
import com.valratro.music.minor.policy.TrustedClock
import com.valratro.music.minor.policy.TrustedSessionBinding
import com.valratro.music.minor.system.AndroidMinorSystemSignalProvider
import com.valratro.music.minor.system.MinorProtectionGate
import com.valratro.music.minor.system.MinorSystemSignalProvider
import com.valratro.music.minor.usage.MediaSessionMinorPlaybackController
import com.valratro.music.minor.usage.MinorEnforcementCoordinator
import com.valratro.music.minor.usage.MinorParentSettingsMutator
import com.valratro.music.minor.usage.MinorParentSettingsStore
import com.valratro.music.minor.usage.MinorPlaybackCommandGate
import com.valratro.music.minor.usage.MinorPlaybackController
import com.valratro.music.minor.usage.MinorUsageTracker
import com.valratro.music.modules.CommonViewModel
import com.valratro.music.net.MusicApiService
import com.valratro.music.net.ThirdPartyService
import com.valratro.music.net.interceptors.TokenInterceptor
import com.google.common.util.concurrent.ListenableFuture

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import java.io.File
import java.time.Instant

import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@InstallIn(SingletonComponent::class)
@Module
internal object AppModule {

    /**
     * Evaluated once when the object initializes. The same string becomes the Retrofit base URL,
     * the TrustedApiEndpoint and the HTTPS check in the session repository, so these three always
     * agree. Retrofit rejects a base URL whose path does not end in a slash.
     */
    val BASE_URL = BuildConfig.backend("https://api.music-app.example/api/app/")
    /**
     * OkHttp runs application interceptors in the order they were added: tokenInterceptor sees
     * each request first, then minorSessionInterceptor. Both read the same MinorSessionProvider
     * singleton.
     */
    @Provides
    @Singleton
    fun provideClient(
        tokenInterceptor: TokenInterceptor,
        minorSessionInterceptor: MinorSessionInterceptor,
    ): OkHttpClient = NetworkClientPolicy.identityBuilder(false)
        .addInterceptor(tokenInterceptor)
        .addInterceptor(minorSessionInterceptor)
        .build()

    /**
     * Uses the only unqualified OkHttpClient, so every MusicApiService call passes through both
     * interceptors above. The Gson instance comes from MinorJson.gson(), the same configuration
     * the third-party Retrofit uses.
     */
    @Provides
    @Singleton
    fun provideRetrofit(client: OkHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(MinorJson.gson()))
        .build()

    @Provides
    @Singleton
    fun provideMusicService(retrofit: Retrofit): MusicApiService =
        retrofit.create(MusicApiService::class.java)

    /**
     * The "ThirdParty" qualifier keeps this client apart from the unqualified one. It is built
     * from noIdentityBuilder and neither the token interceptor nor the minor-session interceptor
     * is added, so neither runs on its requests.
     */
    @Provides
    @javax.inject.Named("ThirdParty")
    @Singleton
    fun provideThirdPartyClient(): OkHttpClient = NetworkClientPolicy.noIdentityBuilder(false).build()

    /**
     * The base URL only anchors relative paths from ThirdPartyService and ends in a slash as
     * Retrofit requires. The qualified client parameter is what keeps the identity interceptors
     * out of these calls.
     */
    @Provides
    @javax.inject.Named("ThirdParty")
    @Singleton
    fun provideThirdPartyRetrofit(
        @javax.inject.Named("ThirdParty") client: OkHttpClient,
    ): Retrofit = Retrofit.Builder()
        .baseUrl("https://external.invalid/")
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(MinorJson.gson()))
        .build()

    /**
     * The qualifier on the parameter must match the provider's. Without it Dagger would inject the
     * main Retrofit, and third-party calls would carry the identity interceptors.
     */
    @Provides
    @Singleton
    fun provideThirdPartyService(
        @javax.inject.Named("ThirdParty") retrofit: Retrofit,
    ): ThirdPartyService = retrofit.create(ThirdPartyService::class.java)

    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the scope or its siblings,
     * and Dispatchers.Default keeps the work off the main thread. Nothing here cancels the scope,
     * so its coroutines live as long as the process. The mode repository, favorites, eligibility,
     * the looper watchdog, the resume authorizer, enforcement and the startup coordinator all
     * share it.
     */
    @Provides
    @javax.inject.Named("ApplicationScope")
    @Singleton
    fun provideApplicationScope(): CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.Default)

    @Provides
    @Singleton
    fun provideMinorSessionProvider(): MinorSessionProvider = MinorSessionProvider().also { provider ->
        IdentityProviderRegistry.register(provider)
    }

    @Provides
    @Singleton
    fun providePinCipher(): PinCipher = AndroidKeystorePinCipher()

    /**
     * The store registers a GuardianPinClearReceipt wrapping itself as it is created, so code that
     * reaches it through IdentityProviderRegistry gets this same singleton rather than a second
     * store.
     */
    @Provides
    @Singleton
    fun provideGuardianPinStore(
        storage: MinorCoreStorage,
        cipher: PinCipher,
    ): GuardianPinStore = EncryptedGuardianPinStore(
        storage = storage,
        cipher = cipher,
        elapsedRealtimeMillis = GuardianPinElapsedClock,
    ).also { store -> IdentityProviderRegistry.registerReceiptClearer(GuardianPinClearReceipt(store)) }

    @Provides
    @Singleton
    fun provideMinorSessionCipher(): MinorSessionCipher = AndroidKeystoreMinorSessionCipher()

    @Provides
    @Singleton
    fun provideMinorSessionPersistence(
        @ApplicationContext context: Context,
    ): MinorSessionPersistence = AndroidMinorSessionPersistence(context)

    /**
     * Combines the context-backed persistence, the keystore session cipher and the shared
     * provider. The interceptor, invalid handler, mode repository and session repository all take
     * this one instance, so they read and write the same stored session.
     */
    @Provides
    @Singleton
    fun provideEncryptedMinorSessionStore(
        persistence: MinorSessionPersistence,
        cipher: MinorSessionCipher,
        provider: MinorSessionProvider,
    ): EncryptedMinorSessionStore = EncryptedMinorSessionStore(persistence, cipher, provider)

    /**
     * The navigator is a single-lambda implementation that always sends the "MINOR_BLOCKED" route
     * to MinorNavigationSignal, whatever caused the call. The invalid handler below is its
     * consumer.
     */
    @Provides
    @Singleton
    fun provideMinorSessionNavigator(
        signal: com.valratro.music.minor.ui.MinorNavigationSignal,
    ): MinorSessionNavigator = MinorSessionNavigator {
        signal.navigate("MINOR_BLOCKED")
    }

    /**
     * Gives the interceptor's invalid-session path access to the stored session, the blocked-route
     * navigation and the guardian PIN store through one handler object.
     */
    @Provides
    @Singleton
    fun provideMinorSessionInvalidHandler(
        store: EncryptedMinorSessionStore,
        navigator: MinorSessionNavigator,
        guardianPinStore: GuardianPinStore,
    ): MinorSessionInvalidHandler = DefaultMinorSessionInvalidHandler(
        sessionStore = store,
        navigator = navigator,
        guardianPinStore = guardianPinStore,
    )

    @Provides
    @Singleton
    fun provideTokenInterceptor(provider: MinorSessionProvider): TokenInterceptor =
        TokenInterceptor(provider)

    /**
     * toHttpUrl throws IllegalArgumentException when BASE_URL is not a well-formed http or https
     * URL, so a bad backend value fails the first time this endpoint is injected.
     */
    @Provides
    @Singleton
    fun provideTrustedApiEndpoint(): TrustedApiEndpoint =
        TrustedApiEndpoint(BASE_URL.toHttpUrl())

    /**
     * The interceptor gets two clocks. Instant.now is wall time and the user can change it;
     * elapsedRealtime is monotonic since boot and counts deep sleep. The two authorizers are
     * method references bound to the singleton store, so each call reads the store's state at that
     * moment.
     */
    @Provides
    @Singleton
    fun provideMinorSessionInterceptor(
        provider: MinorSessionProvider,
        endpoint: TrustedApiEndpoint,
        handler: MinorSessionInvalidHandler,
        sessionStore: EncryptedMinorSessionStore,
    ): MinorSessionInterceptor = MinorSessionInterceptor(
        provider = provider,
        endpoint = endpoint,
        now = { Instant.now() },
        invalidHandler = handler,
        elapsedRealtimeMillis = { android.os.SystemClock.elapsedRealtime() },
        pendingRevokeAuthorizer = sessionStore::isCurrentPendingRevoke,
        bootstrapAuthorizer = sessionStore::isCurrentPendingBootstrap,
    )

    @Provides
    @Singleton
    fun provideMinorModeRepository(
        storage: MinorCoreStorage,
        guardianPinStore: GuardianPinStore,
        @javax.inject.Named("ApplicationScope") scope: CoroutineScope,
        sessionStore: EncryptedMinorSessionStore,
    ): MinorModeRepository = MinorModeRepository(
        storage = storage,
        guardianPinStore = guardianPinStore,
        elapsedRealtimeMillis = MinorModeElapsedClock,
        scope = scope,
        encryptedSessionStore = sessionStore,
    )

    /**
     * currentSession takes a fresh provider snapshot on each call. A null mutationKey makes the
     * labelled return yield null. Any identity other than MinorIdentitySnapshot.Active also yields
     * null through the safe cast. Only an active session produces a binding of that key to the
     * session's observedElapsedRealtimeMillis.
     */
    @Provides
    @Singleton
    fun provideTrustedClock(provider: MinorSessionProvider): TrustedClock =
        MonotonicTrustedClock(
            elapsedRealtimeMillis = { android.os.SystemClock.elapsedRealtime() },
            currentSession = {
                val identity = provider.snapshot()
                val key = identity.mutationKey() ?: return@MonotonicTrustedClock null
                (identity.identity as? MinorIdentitySnapshot.Active)?.session?.let { session ->
                    TrustedSessionBinding(key, session.observedElapsedRealtimeMillis)
                }
            },
        )

    /**
     * The tracker measures time through TrustedClock rather than Instant.now, so its usage counts
     * follow the session-bound monotonic clock above.
     */
    @Provides
    @Singleton
    fun provideMinorUsageTracker(
        storage: MinorCoreStorage,
        trustedClock: TrustedClock,
    ): MinorUsageTracker = MinorUsageTracker(storage, trustedClock)

    /**
     * One gate instance is shared by the eligibility coordinator (its snapshot version), the
     * starter, the fatal controller, the queue's policyGate, the mutation boundary, the
     * MediaSession callback and enforcement, so a state change made through any of them is seen by
     * all.
     */
    @Provides
    @Singleton
    fun provideMinorPlaybackCommandGate(): MinorPlaybackCommandGate = MinorPlaybackCommandGate()

    /**
     * Callers receive the concrete MinorParentSettingsStore only through the
     * MinorParentSettingsMutator interface.
     */
    @Provides
    @Singleton
    fun provideMinorParentSettingsMutator(
        storage: MinorCoreStorage,
        guardianPinStore: GuardianPinStore,
    ): MinorParentSettingsMutator = MinorParentSettingsStore(storage, guardianPinStore)

    @Provides
    @Singleton
    fun provideLocalMinorFavoritesStore(
        storage: MinorCoreStorage,
        @javax.inject.Named("ApplicationScope") scope: CoroutineScope,
    ): LocalMinorFavoritesStore = LocalMinorFavoritesStore(storage, scope)

    @Provides
    @Singleton
    fun provideMinorContentRemote(
        contentApi: MinorContentApiService,
        minorApi: MinorApiService,
    ): MinorContentRemote = RetrofitMinorContentRemote(contentApi, minorApi)

    /**
     * registerReviewedMedia converts every MusicModel to a descriptor, and mapNotNull drops failed
     * conversions. Example: 10 models with one failure give 9 descriptors; 9 != 10 short-circuits
     * the && to false and registerReviewed is never called. A list is registered only when every
     * model converted.
     */
    @Provides
    @Singleton
    fun provideMinorContentRepository(
        remote: MinorContentRemote,
        favorites: LocalMinorFavoritesStore,
        provider: MinorSessionProvider,
        mediaRegistry: MinorCanonicalMediaRegistry,
    ): MinorContentRepository = MinorContentRepository(
        remote = remote,
        favorites = favorites,
        identity = MinorContentRepositorySnapshot(provider),
        registerReviewedMedia = { expected, music ->
            val descriptors = music.mapNotNull { model -> model.minorDescriptor() }
            descriptors.size == music.size && mediaRegistry.registerReviewed(expected, descriptors)
        },
    )

    /**
     * The registry reads identity through provider snapshots and hooks itself in before each
     * identity mutation. A descriptor conflict is routed through MinorCanonicalRegistryFailClosed
     * to the eligibility coordinator.
     */
    @Provides
    @Singleton
    fun provideMinorCanonicalMediaRegistry(
        provider: MinorSessionProvider,
        eligibility: MinorPlaybackEligibilityCoordinator,
    ): MinorCanonicalMediaRegistry = MinorCanonicalMediaRegistry(
        identity = MinorCanonicalRegistrySnapshot(provider),
        registerBeforeIdentityMutation = MinorCanonicalRegistryIdentityHook(provider),
        onDescriptorConflict = MinorCanonicalRegistryFailClosed(eligibility),
    )

    /**
     * adultProjectionAligned holds only when the repository projection is in
     * MinorModeState.Disabled and its identity equals the expected one. Example: mode Disabled but
     * a projection identity from an earlier sign-in gives false.
     */
    @Provides
    @Singleton
    fun provideMinorPlayerMutationBoundary(
        provider: MinorSessionProvider,
        repository: MinorModeRepository,
        mediaRegistry: MinorCanonicalMediaRegistry,
        eligibility: MinorPlaybackEligibilityCoordinator,
        playbackCommandGate: MinorPlaybackCommandGate,
        authoritativeStarter: MinorAuthoritativePlaybackStarter,
    ): MinorPlayerMutationBoundary = MinorPlayerMutationBoundary(
        identity = { provider.snapshot() },
        adultProjectionAligned = { expected ->
            val projection = repository.projection.value
            projection.mode == MinorModeState.Disabled &&
                projection.identity == expected
        },
        registry = mediaRegistry,
        eligibility = eligibility,
        commandGate = playbackCommandGate,
        authoritativeStarter = authoritativeStarter,
    )

    /**
     * Binds the interface to the AndroidMinorSystemSignalProvider instance Dagger constructs, so
     * consumers depend only on MinorSystemSignalProvider.
     */
    @Provides
    @Singleton
    fun provideMinorSystemSignalProvider(
        implementation: AndroidMinorSystemSignalProvider,
    ): MinorSystemSignalProvider = implementation

    /**
     * refreshContext is rebuilt on every call from a fresh storage snapshot and a live hasPin
     * check; a missing ageBandWire becomes 0. isHttpsTransport tests the fixed BASE_URL with a
     * case-sensitive prefix match, so its answer never changes within a process.
     */
    @Provides
    @Singleton
    fun provideMinorSessionRepository(
        api: MinorApiService,
        sessionStore: EncryptedMinorSessionStore,
        storage: MinorCoreStorage,
        guardianPinStore: GuardianPinStore,
    ): MinorSessionRepository = MinorSessionRepository(
        api = api,
        sessionStore = sessionStore,
        guardianPinStore = guardianPinStore,
        refreshContext = {
            val stored = storage.snapshot()
            MinorRefreshContext(
                enabled = stored.enabled,
                pinIntact = guardianPinStore.hasPin(),
                ageBandWire = stored.ageBandWire ?: 0,
                policyVersion = stored.policyVersion,
            )
        },
        isHttpsTransport = { BASE_URL.startsWith("https://") },
        now = { Instant.now() },
        elapsedRealtimeMillis = { android.os.SystemClock.elapsedRealtime() },
    )

    /**
     * loadAdultToken maps a blank stored token, such as "" or "   ", to null through takeIf, so
     * the coordinator sees either a non-blank token or nothing.
     */
    @Provides
    @Singleton
    fun provideMinorSessionStartupCoordinator(
        repository: MinorModeRepository,
        provider: MinorSessionProvider,
        protectionGate: MinorProtectionGate,
        @ApplicationContext context: Context,
        @javax.inject.Named("ApplicationScope") scope: CoroutineScope,
    ): MinorSessionStartupCoordinator = MinorSessionStartupCoordinator(
        repository = repository,
        provider = provider,
        protectionGate = protectionGate,
        // The adult token is the one the login pages store under "TOKEN".
        loadAdultToken = { context.get<String>("TOKEN").takeIf { it.isNotBlank() } },
        scope = scope,
    )

    @Provides
    @Singleton
    fun provideAudioAttributes(): AudioAttributes {
        // Music content with media usage. The player below receives these attributes together with
        // handleAudioFocus set to true.
        return AudioAttributes.Builder()
            .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
            .setUsage(C.USAGE_MEDIA)
            .build()
    }

    @Provides
    @Singleton
    fun provideSimpleCache(@ApplicationContext context: Context): SimpleCache {
        // 4. 配置持久化缓存路径
        val downloadPath = File(context.externalCacheDir, "media")
        if (!downloadPath.exists()) {
            downloadPath.mkdir()
        }
        // NoOpCacheEvictor removes nothing, so nothing here bounds how large the cached media on
        // disk can grow.
        val evictor = NoOpCacheEvictor()
        // The cache index is kept in a database owned by the application, through
        // StandaloneDatabaseProvider.
        val databaseProvider = StandaloneDatabaseProvider(context)

        return SimpleCache(
            downloadPath,
            evictor,
            databaseProvider
        )
    }

    /**
     * The read side and the write sink share the same SimpleCache, so data fetched over HTTP is
     * what later reads find. Cached streams are split into files of 5 * 1024 * 1024 = 5,242,880
     * bytes, so a 12 MiB track is written as three fragments.
     */
    @Provides
    @Singleton
    fun provideExoPlayerCacheFactory(simpleCache: SimpleCache): CacheDataSource.Factory {
        // 1. 创建 CacheDataSource.Factory
        return CacheDataSource.Factory()
            .setCache(simpleCache) // 设置 Cache 实例
            .setUpstreamDataSourceFactory(DefaultHttpDataSource.Factory()) // 设置上游数据源 (网络)
            // 使用 CacheDataSink.Factory 配置缓存写入行为
            .setCacheWriteDataSinkFactory(
                CacheDataSink.Factory()
                    .setCache(simpleCache)
                    .setFragmentSize(5 * 1024L * 1024L) // 5MB
            )
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR) // 缓存出错时绕过缓存
    }

    @Provides
    @Singleton
    fun provideMusicExoPlayer(
        @ApplicationContext context: Context,
        audioAttributes: AudioAttributes,
        factory: CacheDataSource.Factory, // 注入缓存配置的 Factory
    ): ExoPlayer {
        // The cache-backed factory makes every item the player loads go through SimpleCache.
        // setHandleAudioBecomingNoisy makes the player pause when audio output is about to switch
        // to the speaker, for example when headphones are unplugged.
        return ExoPlayer.Builder(context)
            .setMediaSourceFactory( // 使用 MediaSourceFactory 应用缓存
                DefaultMediaSourceFactory(factory)
            )
            .setAudioAttributes(audioAttributes, true)
            .setHandleAudioBecomingNoisy(true)
            .setTrackSelector(DefaultTrackSelector(context))
            .build()
    }

    /**
     * Wraps the same singleton player the MediaSession and queue use, so eligibility actions land
     * on the live playback.
     */
    @Provides
    @Singleton
    fun provideMinorEligibilityPlaybackBoundary(
        player: androidx.media3.exoplayer.ExoPlayer,
    ): MinorEligibilityPlaybackBoundary = Media3MinorEligibilityPlaybackBoundary(player)

    /**
     * policyGeneration reads the gate's snapshot version on every call instead of capturing it
     * once, so the coordinator always sees the gate's current version.
     */
    @Provides
    @Singleton
    fun provideMinorPlaybackEligibilityCoordinator(
        provider: MinorSessionProvider,
        api: MinorApiService,
        playback: MinorEligibilityPlaybackBoundary,
        minorPlaybackCommandGate: MinorPlaybackCommandGate,
        @javax.inject.Named("ApplicationScope") scope: CoroutineScope,
    ): MinorPlaybackEligibilityCoordinator = MinorPlaybackEligibilityCoordinator(
        identity = MinorPlaybackEligibilitySnapshot(provider),
        ensureEligible = MinorPlaybackEligibilityCheck(api),
        playback = playback,
        scope = scope,
        policyGeneration = { minorPlaybackCommandGate.snapshot().version },
    )

    @Provides
    @Singleton
    fun provideMinorAuthoritativePlaybackStarter(
        eligibility: MinorPlaybackEligibilityCoordinator,
        registry: MinorCanonicalMediaRegistry,
        playbackCommandGate: MinorPlaybackCommandGate,
    ): MinorAuthoritativePlaybackStarter = MinorAuthoritativePlaybackStarter(
        eligibility = eligibility,
        registry = registry,
        playbackCommandGate = playbackCommandGate,
    )

    /**
     * ExoPlayer must be called on its application looper. The dispatcher gets that looper and a
     * Handler bound to it, so start work it posts runs on the player's thread, while its watchdog
     * runs on the application scope.
     */
    @Provides
    @Singleton
    fun provideMinorPlayerLooperStartDispatcher(
        player: androidx.media3.exoplayer.ExoPlayer,
        @javax.inject.Named("ApplicationScope") scope: CoroutineScope,
    ): MinorPlayerLooperStartDispatcher = MinorPlayerLooperStartDispatcher(
        looper = player.applicationLooper,
        handler = android.os.Handler(player.applicationLooper),
        watchdogScope = scope,
    )

    /**
     * The fatal controller pairs the shared command gate with a teardown bound to the singleton
     * player.
     */
    @Provides
    @Singleton
    fun provideMinorPlaybackFatalController(
        player: androidx.media3.exoplayer.ExoPlayer,
        playbackCommandGate: MinorPlaybackCommandGate,
    ): MinorPlaybackFatalController = MinorPlaybackFatalController(
        commandGate = playbackCommandGate,
        teardown = PlayerFatalTeardown(player),
    )

    /**
     * policyGate runs each queue action only through playbackCommandGate.runIfAllowed. The
     * anonymous boundary is the only way the queue touches the player.
     */
    @Provides
    @Singleton
    fun provideMinorSingleItemPlaybackQueue(
        player: androidx.media3.exoplayer.ExoPlayer,
        eligibility: MinorPlaybackEligibilityCoordinator,
        registry: MinorCanonicalMediaRegistry,
        playbackCommandGate: MinorPlaybackCommandGate,
        playerLooper: MinorPlayerLooperStartDispatcher,
        fatalController: MinorPlaybackFatalController,
        authoritativeStarter: MinorAuthoritativePlaybackStarter,
    ): MinorSingleItemPlaybackQueue = MinorSingleItemPlaybackQueue(
        eligibility = eligibility,
        registry = registry,
        policyGate = { action -> playbackCommandGate.runIfAllowed(action = action) },
        player = object : MinorSingleItemPlayerBoundary {
            override fun stageSinglePaused(descriptor: MinorCanonicalMediaDescriptor) {
                // The queue holds a single item. Each call replaces it paused and then prepares
                // it, so a later start has media loaded.
                player.playWhenReady = false
                // One authorized start plays the item once: a repeat mode left from adult use would
                // restart it unauthorized, and the guard would then tear the queue down.
                player.repeatMode = Player.REPEAT_MODE_OFF
                // setMediaItem replaces the whole playlist and resets the position to the item's
                // default, so no adult queue entries survive staging.
                player.setMediaItem(descriptor.toMediaItem())
                // playWhenReady was cleared first, so preparing loads the media without starting
                // it; only startPrepared begins playback.
                player.prepare()
            }

            override fun startPrepared() {
                // Does nothing beyond play(), so it relies on stageSinglePaused having staged and
                // prepared the item.
                player.play()
            }

            override fun failClosed() {
                // The queue and the resume authorizer route their failures to the same
                // hardClearMinorPlayback call on the shared player.
                player.hardClearMinorPlayback()
            }
        },
        playerLooper = playerLooper,
        fatalController = fatalController,
        authoritativeStarter = authoritativeStarter,
    )

    @Provides
    @Singleton
    fun provideMinorPlaybackResumeAuthorizer(
        player: androidx.media3.exoplayer.ExoPlayer,
        eligibility: MinorPlaybackEligibilityCoordinator,
        registry: MinorCanonicalMediaRegistry,
        authoritativeStarter: MinorAuthoritativePlaybackStarter,
        playerLooper: MinorPlayerLooperStartDispatcher,
        fatalController: MinorPlaybackFatalController,
        @javax.inject.Named("ApplicationScope") scope: CoroutineScope,
    ): MinorPlaybackResumeAuthorizer = MinorPinnedPlaybackResumeAuthorizer(
        eligibility = eligibility,
        registry = registry,
        authoritativeStarter = authoritativeStarter,
        player = object : MinorResumePlayerBoundary {
            // Returns null when the player has no current item. Otherwise it uses the same
            // conversion as the MediaSession, so both compare descriptors built the same way.
            override fun currentDescriptor(): MinorCanonicalMediaDescriptor? =
                player.currentMediaItem?.let(::toMinorDescriptor)

            // play() runs only inside linearizer.run, and the Boolean returned is exactly what run
            // returns.
            override fun start(linearizer: MinorPlaybackStartLinearizer): Boolean =
                linearizer.run { player.play() }

            override fun pauseForAuthorization() {
                // pause() clears playWhenReady but keeps the item and its position, so an
                // authorized resume continues from the same point.
                player.pause()
            }

            override fun failClosed() {
                player.hardClearMinorPlayback()
            }
        },
        playerLooper = playerLooper,
        scope = scope,
        fatalController = fatalController,
    )

    /**
     * Reads identity through provider snapshots and checks media against the shared canonical
     * registry.
     */
    @Provides
    @Singleton
    fun provideMinorMediaSessionCommandPolicy(
        provider: MinorSessionProvider,
        registry: MinorCanonicalMediaRegistry,
    ): MinorMediaSessionCommandPolicy = MinorMediaSessionCommandPolicy(
        identity = MinorMediaPolicySnapshot(provider),
        mediaRegistry = registry,
    )

    /**
     * 获取 MediaSession
     */
    @Provides
    @Singleton
    fun provideMediaSession(
        @ApplicationContext context: Context,
        player: ExoPlayer,
        minorPlaybackCommandGate: MinorPlaybackCommandGate,
        resumeAuthorizer: MinorPlaybackResumeAuthorizer,
        minorMediaPolicy: MinorMediaSessionCommandPolicy,
        minorPlayerMutationBoundary: MinorPlayerMutationBoundary,
        minorEnforcement: MinorEnforcementCoordinator,
        provider: MinorSessionProvider,
    ): MediaSession {
        // The session activity intent asks MainActivity for the "MINOR_PLAY" route through
        // EXTRA_REQUESTED_ROUTE.
        val intent = Intent(context, MainActivity::class.java).putExtra(
            MainActivity.EXTRA_REQUESTED_ROUTE,
            "MINOR_PLAY",
        )
        // Since Android 12 a PendingIntent must declare its mutability, hence FLAG_IMMUTABLE.
        // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take this intent's extras.
        val sessionActivityPendingIntent = PendingIntent.getActivity(
            context, 1201, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        // Controllers see only this wrapper. descriptorOf lets it convert incoming MediaItems into
        // canonical descriptors before the mutation boundary judges them.
        val guardedPlayer = GuardedMediaSessionPlayer(
            player = player,
            boundary = minorPlayerMutationBoundary,
            descriptorOf = ::toMinorDescriptor,
        )
        // The callback receives the raw player together with the policy, gate, mutation boundary,
        // resume authorizer and enforcement. The same callback instance is reused below to regrant
        // commands.
        val callback = MediaSessionCallback(
            context,
            minorMediaPolicy,
            player,
            minorPlaybackCommandGate,
            minorPlayerMutationBoundary,
            resumeAuthorizer,
            minorEnforcement,
        )
        // Building with guardedPlayer makes session.player refer to the wrapper, not the raw
        // ExoPlayer.
        return MediaSession.Builder(context, guardedPlayer)
            .setSessionActivity(sessionActivityPendingIntent)
            // 1. 设置控制器命令回调
            .setCallback(callback)
            .build()
            .also { session ->
                // A controller keeps the commands it got on connecting (the app's own connects
                // before startup settles the identity): each identity change grants them anew.
                provider.registerBeforeIdentityMutation {
                    // Media3 requires session methods to be called on the player's application
                    // thread. The work is therefore posted and runs after the hook returns, not
                    // inside the identity mutation.
                    android.os.Handler(session.player.applicationLooper).post {
                        // connectedControllers is read when the posted task runs, so a controller
                        // that connected between the hook and the task is also regranted.
                        for (controller in session.connectedControllers) {
                            // onConnect is reused to compute the grant, so connect-time commands
                            // and regranted commands always come from the same rules.
                            val granted = callback.onConnect(session, controller)
                            // Pushes both the session command set and the player command set to
                            // each controller, replacing what it held before.
                            session.setAvailableCommands(controller, granted.availableSessionCommands, granted.availablePlayerCommands)
                        }
                    }
                }
            }
    }

    /**
     * Adapts the shared player and resume authorizer to MinorPlaybackController for the
     * enforcement coordinator.
     */
    @Provides
    @Singleton
    fun provideMinorPlaybackController(
        player: ExoPlayer,
        resumeAuthorizer: MinorPlaybackResumeAuthorizer,
    ): MinorPlaybackController = MediaSessionMinorPlaybackController(player, resumeAuthorizer)

    /**
     * Enforcement reads the repository state flow, reads the current projection on demand and also
     * subscribes to it as refresh signals. It registers through MinorEnforcementIdentityHook so it
     * runs before each session mutation.
     */
    @Provides
    @Singleton
    fun provideMinorEnforcementCoordinator(
        repository: MinorModeRepository,
        provider: MinorSessionProvider,
        trustedClock: TrustedClock,
        usageTracker: MinorUsageTracker,
        guardianPinStore: GuardianPinStore,
        parentSettings: MinorParentSettingsMutator,
        playback: MinorPlaybackController,
        playbackCommandGate: MinorPlaybackCommandGate,
        @javax.inject.Named("ApplicationScope") scope: CoroutineScope,
    ): MinorEnforcementCoordinator = MinorEnforcementCoordinator(
        modeStates = repository.state,
        modeProjection = { repository.projection.value },
        refreshSignals = repository.projection,
        currentIdentity = MinorEnforcementSnapshot(provider),
        trustedClock = trustedClock,
        usageTracker = usageTracker,
        guardianPinStore = guardianPinStore,
        parentSettings = parentSettings,
        playback = playback,
        playbackCommandGate = playbackCommandGate,
        scope = scope,
        elapsedRealtimeMillis = MinorEnforcementElapsedClock,
        registerBeforeSessionMutation = MinorEnforcementIdentityHook(provider),
    )

    /** The media notification's manager, for its committed factory; MusicService posts the notification. */
    fun provideNotificationManager(
        @ApplicationContext context: Context,
        player: ExoPlayer,
    ): MusicNotificationManager = MusicNotificationManager(context, player)

    /**
     * 获取 MediaController
     * 通过 SessionToken 异步构建
     */
    @Provides
    @Singleton
    fun provideControllerFuture(
        @ApplicationContext context: Context,
        sessionToken: SessionToken
    ): ListenableFuture<MediaController> {
        // buildAsync connects to the session behind the token and completes the future when the
        // connection is made. As a @Singleton, every CommonViewModel shares this one future and
        // connection.
        return MediaController.Builder(context, sessionToken).buildAsync()
    }

    /**
     * 获取 SessionToken 令牌
     * 用于 MediaController 和 Service
     * 通过令牌连接，就得到了 MediaController
     */
    @Provides
    @Singleton
    fun provideSessionToken(
        @ApplicationContext context: Context,
    ): SessionToken {
        // The token names the MusicService component, so controllers built from it connect to that
        // service.
        return SessionToken(
            context, ComponentName(context, MusicService::class.java)
        )
    }

    /**
     * Unscoped: each injection builds a new CommonViewModel, while the controller future, API
     * service, enforcement, eligibility and queue passed in are the shared singletons.
     */
    @Provides
    fun provideCommonViewModel(
        mediaControllerFuture: ListenableFuture<MediaController>,
        apiService: MusicApiService,
        minorEnforcement: MinorEnforcementCoordinator,
        minorEligibility: MinorPlaybackEligibilityCoordinator,
        minorQueue: MinorSingleItemPlaybackQueue,
    ): CommonViewModel {
        return CommonViewModel(
            apiService,
            mediaControllerFuture,
            minorEnforcement,
            minorEligibility,
            minorQueue,
        )
    }

    /**
     * Maps the model's id, playableMusicFilePath, name and dealNullableCoverFilePath into a
     * descriptor. Its nullable result is what mapNotNull filters in registerReviewedMedia.
     */
    private fun com.valratro.music.bean.classify.MusicModel.minorDescriptor() =
        com.valratro.music.minor.playback.MinorCanonicalMediaDescriptor.create(
            id,
            mediaUri = playableMusicFilePath,
            title = name,
            artworkUri = dealNullableCoverFilePath,
        )

    /**
     * Public so the session and the resume authorizer can pass it as ::toMinorDescriptor. An
     * absent URI, title or artwork becomes an empty string through orEmpty, and the media id is
     * always passed as it stands.
     */
    fun toMinorDescriptor(item: MediaItem) =
        com.valratro.music.minor.playback.MinorCanonicalMediaDescriptor.create(
            item.mediaId,
            mediaUri = item.localConfiguration?.uri?.toString().orEmpty(),
            title = item.mediaMetadata.title?.toString().orEmpty(),
            artworkUri = item.mediaMetadata.artworkUri?.toString().orEmpty(),
        )

    /**
     * Several Player constants fold into one enum value: COMMAND_SEEK_TO_NEXT and
     * COMMAND_SEEK_TO_NEXT_MEDIA_ITEM both give SEEK_TO_NEXT, and COMMAND_SET_PLAYLIST_METADATA
     * counts as CHANGE_MEDIA_ITEMS. Any unlisted command, such as COMMAND_SET_VOLUME, becomes
     * OTHER.
     */
    fun toMinorCommand(playerCommand: Int): MinorMediaPlayerCommand = when (playerCommand) {
        Player.COMMAND_SET_MEDIA_ITEM -> MinorMediaPlayerCommand.SET_MEDIA_ITEM
        Player.COMMAND_SET_PLAYLIST_METADATA, Player.COMMAND_CHANGE_MEDIA_ITEMS ->
            MinorMediaPlayerCommand.CHANGE_MEDIA_ITEMS
        Player.COMMAND_SET_SHUFFLE_MODE -> MinorMediaPlayerCommand.SET_SHUFFLE_MODE
        Player.COMMAND_SET_REPEAT_MODE -> MinorMediaPlayerCommand.SET_REPEAT_MODE
        Player.COMMAND_SEEK_TO_MEDIA_ITEM -> MinorMediaPlayerCommand.SEEK_TO_MEDIA_ITEM
        Player.COMMAND_SEEK_TO_NEXT, Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM ->
            MinorMediaPlayerCommand.SEEK_TO_NEXT
        Player.COMMAND_SEEK_TO_PREVIOUS, Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM ->
            MinorMediaPlayerCommand.SEEK_TO_PREVIOUS
        // These four seeks move within the current item and never change which item plays.
        Player.COMMAND_SEEK_BACK, Player.COMMAND_SEEK_FORWARD,
        Player.COMMAND_SEEK_TO_DEFAULT_POSITION, Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM ->
            MinorMediaPlayerCommand.SEEK_IN_CURRENT_ITEM
        Player.COMMAND_STOP -> MinorMediaPlayerCommand.STOP
        Player.COMMAND_PREPARE -> MinorMediaPlayerCommand.PREPARE
        Player.COMMAND_PLAY_PAUSE -> MinorMediaPlayerCommand.PLAY_PAUSE
        else -> MinorMediaPlayerCommand.OTHER
    }

    /**
     * True only for SET_MEDIA_ITEM, CHANGE_MEDIA_ITEMS, SEEK_TO_NEXT, SEEK_TO_PREVIOUS and
     * SEEK_TO_MEDIA_ITEM. Example: COMMAND_SEEK_FORWARD maps to SEEK_IN_CURRENT_ITEM and returns
     * false, as do play/pause, stop, prepare, shuffle, repeat and OTHER.
     */
    fun isQueueOrTransitionCommand(playerCommand: Int): Boolean {
        return when (toMinorCommand(playerCommand)) {
            MinorMediaPlayerCommand.SET_MEDIA_ITEM,
            MinorMediaPlayerCommand.CHANGE_MEDIA_ITEMS,
            MinorMediaPlayerCommand.SEEK_TO_NEXT,
            MinorMediaPlayerCommand.SEEK_TO_PREVIOUS,
            MinorMediaPlayerCommand.SEEK_TO_MEDIA_ITEM,
            -> true

            else -> false
        }
    }

}
