/*
 * Runs the whole minor-session lifecycle end to end against an in-process TLS stub server, shared
 * across every case and reached over Retrofit and OkHttp. The setup wires settings storage, the
 * PIN store and the encrypted session store into one session provider. A session interceptor
 * attaches the minor session and locks it on an invalid answer, and a second, plain client stands
 * in for outside callers that ask the server directly whether a token still works. Helpers replay
 * the app's setup and exit sequences step by step, so each case checks both the local state and
 * the server's view of the token.
 */
package com.valratro.music.minor.data

import android.app.Application
import android.os.SystemClock
import androidhost.AndroidKeyStoreProvider
import androidx.test.core.app.ApplicationProvider
import com.valratro.music.minor.model.MinorAgeBand
import com.valratro.music.minor.model.MinorSettings
import com.valratro.music.minor.network.DefaultMinorSessionInvalidHandler
import com.valratro.music.minor.network.MinorApiService
import com.valratro.music.minor.network.MinorIdentitySnapshot
import com.valratro.music.minor.network.MinorJson
import com.valratro.music.minor.network.MinorMusicByIdsRequest
import com.valratro.music.minor.network.MinorSessionInterceptor
import com.valratro.music.minor.network.MinorSessionProvider
import com.valratro.music.minor.network.NetworkClientPolicy
import com.valratro.music.minor.network.TrustedApiEndpoint
import com.valratro.music.minor.ui.MinorNavigationSignal
import java.nio.file.Files
import java.security.KeyStore
import java.time.Duration
import java.time.Instant
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowSystemClock
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import stubserver.StubServer

/**
 * The minor session against the replacement server: enable (M2), refresh and the lock on an
 * invalid session (M7), leave with the server revoke (M8), and the rollback of a failed setup.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
// The server runs in this JVM; its JDK TLS does not work with Conscrypt installed first.
@ConscryptMode(ConscryptMode.Mode.OFF)
class MinorSessionLifecycleTest {
    /**
     * One stub server serves the whole class, so its state persists between cases; each case uses
     * fresh tokens, so none depends on another.
     */
    companion object {
        private lateinit var server: StubServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Port 0 lets the server pick a free port; the temporary directory is its working
            // store.
            server = StubServer.start(0, Files.createTempDirectory("minor-session"))
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    private val context: Application = ApplicationProvider.getApplicationContext()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val navigation = MinorNavigationSignal()
    private val provider = MinorSessionProvider()
    private lateinit var storage: MinorCoreStorage
    private lateinit var pinStore: EncryptedGuardianPinStore
    private lateinit var sessionStore: EncryptedMinorSessionStore
    private lateinit var repository: MinorModeRepository
    private lateinit var sessions: MinorSessionRepository
    private lateinit var api: MinorApiService
    private lateinit var plain: OkHttpClient

    @Before
    fun setUp() = runBlocking<Unit> {
        AndroidKeyStoreProvider.install()
        storage = MinorSettingsStore(context)
        // Prompt already answered and protection known not to be required, so the repository can
        // settle on Disabled and resume the adult identity.
        storage.update { MinorStoredState(systemProtectionRequired = false, firstPromptSeen = true) }
        // Every component reads this same clock, so ShadowSystemClock.advanceBy moves refresh
        // timing, PIN lockout and receipt expiry together.
        val elapsed = { SystemClock.elapsedRealtime() }
        pinStore = EncryptedGuardianPinStore(storage, AndroidKeystorePinCipher(), elapsed)
        sessionStore = EncryptedMinorSessionStore(AndroidMinorSessionPersistence(context), AndroidKeystoreMinorSessionCipher(), provider)
        val endpoint = TrustedApiEndpoint(server.apiBase().toHttpUrl())
        // On an invalid session the handler works through the session store and the PIN store and
        // navigates to the blocked route; revoke and bootstrap calls are checked against the
        // session store's current pending records.
        val interceptor = MinorSessionInterceptor(
            provider = provider,
            endpoint = endpoint,
            now = { Instant.now() },
            invalidHandler = DefaultMinorSessionInvalidHandler(sessionStore, { navigation.navigate("MINOR_BLOCKED") }, pinStore),
            elapsedRealtimeMillis = elapsed,
            pendingRevokeAuthorizer = sessionStore::isCurrentPendingRevoke,
            bootstrapAuthorizer = sessionStore::isCurrentPendingBootstrap,
        )
        // Both clients trust only the stub server's certificate, loaded from its own trust store.
        val (ssl, trust) = trustServer()
        // No interceptor here, so calls made through this client carry only the headers they set
        // themselves, as an outside caller would.
        plain = OkHttpClient.Builder().sslSocketFactory(ssl.socketFactory, trust).build()
        val client = NetworkClientPolicy.identityBuilder(false).addInterceptor(interceptor)
            .sslSocketFactory(ssl.socketFactory, trust).build()
        api = Retrofit.Builder().baseUrl(server.apiBase()).client(client)
            .addConverterFactory(GsonConverterFactory.create(MinorJson.gson())).build()
            .create(MinorApiService::class.java)
        repository = MinorModeRepository(storage, pinStore, elapsed, scope, sessionStore)
        // The refresh context is rebuilt from storage on every call, and an age band that was
        // never stored is sent as 0.
        sessions = MinorSessionRepository(
            api, sessionStore, pinStore,
            refreshContext = {
                val stored = storage.snapshot()
                MinorRefreshContext(stored.enabled, pinStore.hasPin(), stored.ageBandWire ?: 0, stored.policyVersion)
            },
            isHttpsTransport = { endpoint.baseUrl.isHttps },
            now = { Instant.now() },
            elapsedRealtimeMillis = elapsed,
        )
        // Each case starts from a resumed adult identity, and setup blocks until the repository
        // reports Disabled.
        provider.rememberAdultToken("adult-token")
        settled(MinorModeState.Disabled)
    }

    @After
    fun tearDown() = scope.cancel()

    /**
     * Loads the server's PKCS12 trust store, takes its first X509 trust manager, and builds a TLS
     * context that trusts only that manager.
     */
    private fun trustServer(): Pair<SSLContext, X509TrustManager> {
        val trustStore = KeyStore.getInstance("PKCS12")
        Files.newInputStream(server.trustStore()).use { trustStore.load(it, StubServer.TRUSTSTORE_PASSWORD.toCharArray()) }
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(trustStore) }
        val trust = factory.trustManagers.filterIsInstance<X509TrustManager>().first()
        return SSLContext.getInstance("TLS").apply { init(null, arrayOf(trust), null) } to trust
    }

    private fun settled(expected: MinorModeState) = runBlocking {
        withTimeout(10_000) { repository.state.first { it == expected } }
    }

    /**
     * Throws ClassCastException when the identity is not Active, which fails the case at the point
     * where a session was expected.
     */
    private fun currentToken() = (provider.snapshot().identity as MinorIdentitySnapshot.Active).session.token

    /** The server's answer to a minor-scoped call made with [token] outside the app. */
    private fun serverAccepts(token: String): Boolean = plain.newCall(
        Request.Builder().url(server.apiBase() + "minor/music/by-ids").header("X-Minor-Session", token)
            .post("""{"ids":[]}""".toRequestBody()).build(),
    ).execute().use { it.code == 200 }

    /** The setup as MinorModeSetupTransaction runs it: bootstrap, create, hold, PIN, enable. */
    private suspend fun enable(band: MinorAgeBand = MinorAgeBand.AGE_8_11): String {
        // beginBootstrap returns the tag together with the create request, and the same request is
        // sent to the server.
        val tag = repository.beginBootstrap(band)!!
        val snapshot = api.createSession(tag, tag.request).toSnapshotOrNull(band.wireValue, Instant.now())!!
        // The new session is recorded as pending revoke before the PIN is set, so a later failure
        // still knows which server session has to be ended.
        sessionStore.beginPendingBootstrapRevoke(snapshot, SystemClock.elapsedRealtime())!!
        pinStore.setPin("482913".toCharArray())
        // Enabling stores the settings together with the server session, using the band's default
        // daily minutes.
        repository.enable(MinorSettings(enabled = true, ageBand = band, dailyLimitMinutes = band.defaultDailyMinutes),
            MinorSession(snapshot.token, snapshot.expiresAt, snapshot.serverTime, snapshot.policyVersion))
        return snapshot.token
    }

    private suspend fun receipt(): GuardianPinReceipt {
        // A receipt exists only after a successful verify, so each call here yields a fresh
        // receipt.
        assertEquals(PinVerification.Verified, pinStore.verify("482913".toCharArray(), SystemClock.elapsedRealtime()))
        return pinStore.receipt()!!
    }

    /** Leaving minor mode as the parent page does it: receipt, pending revoke, retry, local cleanup. */
    private suspend fun exit() {
        val receipt = receipt()
        // Arming the pending revoke is done under the receipt, and it counts as committed only
        // when the session store returns a record.
        assertTrue(pinStore.commitIfReceiptValid(receipt) { sessionStore.beginPendingRevoke() != null })
        // The server revoke succeeds, and the result signals that local cleanup is still owed.
        assertEquals(PendingRevokeResult.ExitCleanupRequired, sessions.retryPendingRevoke(receipt))
        // Cleanup under the same receipt switches minor mode off and makes the adult identity
        // resumable.
        assertTrue(repository.completeExitAfterRevoke(receipt))
    }

    @Test
    fun guardianEnablesMinorModeAgainstTheServer() = runBlocking<Unit> {
        val token = enable()
        // Waits for any Active state, whatever its settings are, then inspects those settings.
        val active = withTimeout(10_000) { repository.state.first { it is MinorModeState.Active } } as MinorModeState.Active
        assertEquals(MinorAgeBand.AGE_8_11, active.settings.ageBand)
        // An empty id list comes back as an empty list, which shows the interceptor's session is
        // accepted.
        assertEquals(emptyList<Any>(), api.getMusicByIds(MinorMusicByIdsRequest(emptyList())))
        assertTrue(serverAccepts(token))
    }

    @Test
    fun failedSetupRevokesItsSessionAndReturnsToAdult() = runBlocking<Unit> {
        val tag = repository.beginBootstrap(MinorAgeBand.AGE_12_15)!!
        // A retried setup reuses the stored create request.
        assertEquals(tag.request, repository.beginBootstrap(MinorAgeBand.AGE_12_15)!!.request)
        val snapshot = api.createSession(tag, tag.request).toSnapshotOrNull(MinorAgeBand.AGE_12_15.wireValue, Instant.now())!!
        sessionStore.beginPendingBootstrapRevoke(snapshot, SystemClock.elapsedRealtime())
        // A two-digit PIN is rejected by setPin, which aborts the setup halfway.
        assertTrue(runCatching { pinStore.setPin("12".toCharArray()) }.isFailure)

        sessionStore.beginPendingBootstrapRevoke(snapshot, SystemClock.elapsedRealtime())
        // Rolls back local setup while keeping the bootstrap record, so the server session can
        // still be revoked.
        repository.rollbackIncompleteSetup(preserveBootstrap = true)
        // Runs without a receipt: a failed setup has no guardian PIN to verify.
        assertEquals(PendingRevokeResult.ExitCleanupRequired, sessions.retryPendingRevoke())
        assertTrue(repository.completeExitAfterRevoke())

        settled(MinorModeState.Disabled)
        assertEquals(MinorIdentitySnapshot.Adult("adult-token"), provider.snapshot().identity)
        assertTrue(!serverAccepts(snapshot.token))
    }

    @Test
    fun refreshRotatesTheTokenInTheLastHour() = runBlocking<Unit> {
        val first = enable()
        receipt()
        // Twelve-hour sessions are not refreshed early.
        assertTrue(!sessions.refreshIfNeeded())
        // 11 h 5 min into a 12 h session leaves 55 minutes, inside the last hour.
        ShadowSystemClock.advanceBy(Duration.ofHours(11).plusMinutes(5))
        // The earlier receipt has outlived its five minutes by now, so a new one is taken.
        receipt()
        assertTrue(sessions.refreshIfNeeded())
        val second = currentToken()
        assertNotEquals(first, second)
        // Rotation also revokes the old token on the server, not only locally.
        assertTrue(!serverAccepts(first))
        assertEquals(emptyList<Any>(), api.getMusicByIds(MinorMusicByIdsRequest(emptyList())))
    }

    @Test
    fun invalidSessionLocksAndTheGuardianCanStillLeave() = runBlocking<Unit> {
        val token = enable()
        // The server ends the session on its side.
        plain.newCall(Request.Builder().url(server.apiBase() + "minor/session/revoke").header("X-Minor-Session", token)
            .post(ByteArray(0).toRequestBody()).build()).execute().close()

        val refused = runCatching { api.getMusicByIds(MinorMusicByIdsRequest(emptyList())) }.exceptionOrNull()
        // The interceptor lets the 401 through to the caller after it has locked the identity and
        // sent navigation to the blocked route.
        assertEquals(401, (refused as HttpException).code())
        assertEquals(MinorIdentitySnapshot.Locked, provider.snapshot().identity)
        assertEquals("MINOR_BLOCKED", navigation.commands.value?.route)
        settled(MinorModeState.Locked(MinorModeState.Locked.Reason.SESSION_INVALID))

        // Leaving still works while locked, because it needs only the guardian PIN and the pending
        // revoke.
        exit()
        settled(MinorModeState.Disabled)
        assertEquals(MinorIdentitySnapshot.Adult("adult-token"), provider.snapshot().identity)
    }

    @Test
    fun leavingRevokesTheSessionOnTheServer() = runBlocking<Unit> {
        val token = enable()
        exit()
        settled(MinorModeState.Disabled)
        assertEquals(MinorIdentitySnapshot.Adult("adult-token"), provider.snapshot().identity)
        // Exit revokes the token on the server as well as clearing it locally.
        assertTrue(!serverAccepts(token))
    }
}
