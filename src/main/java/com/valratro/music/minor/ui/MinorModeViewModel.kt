/*
 * Runs the minor-mode screens: the first-run prompt, setup, guardian-PIN parent actions, age-band
 * switching, mode exit and recovery of interrupted session operations, all ending in a status
 * value and a navigation route. Parent actions reach `authorizedAction` only through
 * `parentOperations`, which holds the PIN store, a monotonic clock and that callback. The
 * persisted pending operation in `sessionStore` drives `retryPending`, so an interrupted switch or
 * exit can resume later. An age switch first seals current usage in `pendingTransitionSeal`, then
 * persists a bootstrap request, calls the network, re-checks the PIN receipt and either adopts or
 * revokes the new session. Failures go through `failClosedMessage`, which shows the error and
 * routes to the blocked screen.
 */
package com.valratro.music.minor.ui

import android.os.SystemClock
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.datasource.cache.SimpleCache
import com.valratro.music.minor.data.EncryptedMinorSessionStore
import com.valratro.music.minor.data.GuardianPinReceipt
import com.valratro.music.minor.data.GuardianPinStore
import com.valratro.music.minor.data.LocalMinorFavoritesStore
import com.valratro.music.minor.data.MinorModeRepository
import com.valratro.music.minor.data.MinorModeState
import com.valratro.music.minor.data.MinorSessionRepository
import com.valratro.music.minor.data.PendingMinorSessionOperation
import com.valratro.music.minor.data.PendingRevokeResult
import com.valratro.music.minor.model.MinorAgeBand
import com.valratro.music.minor.model.MinorSettings
import com.valratro.music.minor.network.MinorApiService
import com.valratro.music.minor.network.MinorBootstrapRequestTag
import com.valratro.music.minor.network.MinorIdentitySnapshot
import com.valratro.music.minor.network.MinorSessionProvider
import com.valratro.music.minor.network.MinorSessionSnapshot
import com.valratro.music.minor.startup.isConfirmedAdultProjection
import com.valratro.music.minor.system.MinorSystemSignal
import com.valratro.music.minor.system.MinorSystemSignalProvider
import com.valratro.music.minor.usage.MinorEnforcementCoordinator
import com.valratro.music.minor.usage.MinorUsageTransitionSeal
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.Instant
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first

/**
 * Hilt supplies every dependency. Mode state, navigation commands and the session provider are
 * shared with the rest of the app, so writes here are visible elsewhere.
 */
@HiltViewModel
class MinorModeViewModel @Inject constructor(
    val modeRepository: MinorModeRepository,
    internal val api: MinorApiService,
    internal val pinStore: GuardianPinStore,
    internal val sessionRepository: MinorSessionRepository,
    internal val sessionStore: EncryptedMinorSessionStore,
    private val favoritesStore: LocalMinorFavoritesStore,
    private val systemSignals: MinorSystemSignalProvider,
    private val navigation: MinorNavigationSignal,
    private val mediaCache: SimpleCache,
    private val minorEnforcement: MinorEnforcementCoordinator,
    private val minorSessionProvider: MinorSessionProvider
) : ViewModel() {

    /**
     * Repository state and navigation commands are passed through unchanged, so the UI observes
     * the same flows the repository and navigation signal own.
     */
    val modeState: StateFlow<MinorModeState> = modeRepository.state
    val navigationCommands: StateFlow<MinorNavigationCommand?> = navigation.commands

    /**
     * Each write replaces the whole status with a new `MinorUiStatus`, so any field not passed
     * (busy, message, error, history flag) falls back to its default.
     */
    internal val mutableStatus = MutableStateFlow(MinorUiStatus())
    val status: StateFlow<MinorUiStatus> = mutableStatus.asStateFlow()

    /**
     * `SystemClock.elapsedRealtime` is monotonic and keeps counting through deep sleep, so
     * changing the wall clock does not affect the timing the coordinator sees. `authorizedAction`
     * is handed over as a function reference instead of being called from this class.
     */
    internal val parentOperations =
        MinorParentOperationCoordinator(
            pinStore,
            { SystemClock.elapsedRealtime() },
            ::authorizedAction
        )
    /**
     * The setup transaction is built from operations over this instance, so setup shares its
     * stores, navigation and status with the parent actions.
     */
    private val setupTransaction = MinorModeSetupTransaction(setupTransactionOperations(this))
    internal var createdSetupSnapshot: MinorSessionSnapshot? = null
    /**
     * The seal exists only in memory. It is set before the PIN commit in `switchAge` and cleared
     * once the old band is restored or the repository has taken the seal, so it does not survive
     * process death.
     */
    private var pendingTransitionSeal: MinorUsageTransitionSeal? = null
    internal var setupBootstrapCapture: MinorBootstrapRequestTag? = null
    internal var setupRequestAttempted = false

    fun systemSignal(): MinorSystemSignal = systemSignals.current()

    /**
     * Computed on every read from the current projection, session snapshot, system signal and
     * protection requirement, so it is never cached.
     */
    val isConfirmedAdultMode: Boolean get() = isConfirmedAdultProjection(modeRepository.projection.value, minorSessionProvider.snapshot(), systemSignals.current(), minorSessionProvider.isSystemProtectionRequired())
    fun completeStartupNavigation(): String? = navigation.completeStartup()

    /**
     * These four operations can be resumed with no PIN receipt. Any other pending operation must
     * go through a PIN-verified parent action.
     */
    fun isPinFreeCleanupPending(): Boolean = when (sessionStore.pendingOperation()) {
        PendingMinorSessionOperation.SETUP_REVOKE,
        PendingMinorSessionOperation.SETUP_LOCAL_CLEANUP,
        PendingMinorSessionOperation.EXIT_SETTINGS_CLEANUP,
        PendingMinorSessionOperation.UNADOPTED_REPLACEMENT_REVOKE -> true

        else -> false
    }

    fun isSetupBootstrapInFlight(): Boolean =
        sessionStore.pendingOperation() == PendingMinorSessionOperation.SETUP_BOOTSTRAP

    /**
     * Runs `retryPending` with a null receipt, which is only attempted when the pending operation
     * is one of the PIN-free kinds.
     */
    fun retrySafetyCleanup() = viewModelScope.launch {
        if (!isPinFreeCleanupPending()) {
            failClosedMessage("没有可恢复的安全清理操作")
            return@launch
        }
        mutableStatus.value = MinorUiStatus(busy = true)
        retryPending(receipt = null)
    }

    fun hideUsageHistory() {
        mutableStatus.value = mutableStatus.value.copy(showUsageHistory = false)
    }

    /**
     * `true` is the first input field, passed as a constant. When the resolver yields no
     * destination, startup falls back to the blocked route.
     */
    fun startupDestination(adultLoggedIn: Boolean): String =
        startupDestinationFor(
            StartupDestinationInput(
                true,
                modeState.value,
                systemSignal(),
                adultLoggedIn
            )
        )
            ?: "MINOR_BLOCKED"

    /**
     * Navigation follows only a successful `markPromptSeen`. A storage failure blocks instead, so
     * the prompt cannot be skipped without being recorded.
     */
    fun onPromptEnable() = viewModelScope.launch {
        runCatching { modeRepository.markPromptSeen() }
            .onSuccess { navigation.navigate("MINOR_SETUP") }
            .onFailure { failClosedMessage("无法记录保护选择") }
    }

    fun onPromptDecline() = viewModelScope.launch {
        // When the system signal requires protection, declining does nothing: the prompt is not
        // marked seen and there is no navigation.
        if (systemSignal() == MinorSystemSignal.ProtectionRequired) return@launch
        runCatching { modeRepository.markPromptSeen() }
            .onSuccess { navigation.navigate("SPLASH") }
            .onFailure { failClosedMessage("无法记录保护选择") }
    }

    fun openSetup() {
        navigation.navigate("MINOR_SETUP")
    }

    /**
     * A failed setup is handled by what was left persisted. With no pending operation it returns
     * to setup. With `SETUP_BOOTSTRAP` it stays retryable with the same stored request. Any other
     * pending operation, such as a revoke still to be done, blocks.
     */
    fun submitSetup(input: MinorModeSetupInput) = viewModelScope.launch {
        mutableStatus.value = MinorUiStatus(busy = true)
        when (val outcome = setupTransaction.execute(input)) {
            is MinorModeSetupResult.Enabled -> {
                mutableStatus.value = MinorUiStatus(message = "未成年人模式已开启")
                navigation.navigate("MINOR_HOME")
            }
            is MinorModeSetupResult.InvalidInput -> {
                mutableStatus.value = MinorUiStatus(message = outcome.message)
            }
            is MinorModeSetupResult.Failed -> {
                when (sessionStore.pendingOperation()) {
                    null -> {
                        mutableStatus.value = MinorUiStatus(message = outcome.message)
                        navigation.navigate("MINOR_SETUP")
                    }
                    PendingMinorSessionOperation.SETUP_BOOTSTRAP -> {
                        mutableStatus.value = MinorUiStatus(
                            busy = false,
                            message = "${outcome.message}；请联网后重试，将复用同一安全请求"
                        )
                        navigation.navigate("MINOR_SETUP")
                    }
                    else -> failClosedMessage("${outcome.message}；保护会话撤销未完成，请联网后由监护人重试")
                }
            }
        }
    }

    /**
     * Passing the arguments in the order action, value, pin selects a different overload, because
     * `(action, value, pin)` does not match this signature's positional types. The call is
     * therefore a delegation and not recursion.
     */
    fun performParentAction(action: MinorParentAction, pin: CharArray, value: Int? = null) = viewModelScope.launch {
        performParentAction(action, value, pin)
    }

    /** 任何低于 PIN 的回调都不能触达保护操作或敏感结果。 */
    private suspend fun authorizedAction(
        action: MinorParentAction,
        value: Int?,
        receipt: GuardianPinReceipt
    ) {
        // A verified guardian PIN is what a session refresh needs: a session near its end is renewed here.
        if (runCatching { sessionRepository.refreshIfNeeded() }.getOrDefault(false)) {
            // Enforcement dates parent settings by trusted time bound to the session: once the mode
            // state shows the renewed session, it is rebound before the action runs.
            val renewed = (sessionStore.snapshot().identity as? MinorIdentitySnapshot.Active)?.session?.expiresAt
            // Suspends until the state is either no longer Active or shows the renewed expiry. For
            // example, a renewal to expiry E waits for an Active state with `sessionExpiresAt ==
            // E`, and only then does enforcement refresh.
            modeState.first { it !is MinorModeState.Active || it.sessionExpiresAt == renewed }
            minorEnforcement.refreshNow()
        }
        when (action) {
            MinorParentAction.UsageHistory -> mutableStatus.value =
                MinorUiStatus(showUsageHistory = true)
            MinorParentAction.ChangeDailyLimit -> {
                // A missing value throws `IllegalStateException` before enforcement is called. A
                // `false` from enforcement also throws, so a success message is only shown after
                // enforcement returns true.
                val minutes = checkNotNull(value) { "每日时长缺失" }
                check(minorEnforcement.changeDailyLimit(receipt, minutes)) {
                    "PIN回执、可信日期或本地设置已失效"
                }
                mutableStatus.value =
                    MinorUiStatus(message = "每日时长已更新为${minutes}分钟")
            }
            MinorParentAction.GrantExtraTime -> {
                val minutes = checkNotNull(value) { "今日额外时长缺失" }
                check(minorEnforcement.grantExtraMinutes(receipt, minutes)) {
                    "PIN回执、可信日期或本地设置已失效"
                }
                mutableStatus.value =
                    MinorUiStatus(message = "今日已增加${minutes}分钟")
            }
            MinorParentAction.GrantNightExemption -> {
                check(minorEnforcement.grantNightExemption(receipt)) {
                    "PIN回执、可信日期或本地设置已失效"
                }
                mutableStatus.value = MinorUiStatus(message = "今夜使用例外已授予")
            }
            // Clearing favorites runs no enforcement check; the only gate is the PIN verification
            // done before this callback.
            MinorParentAction.ClearFavorites -> {
                favoritesStore.clear()
                mutableStatus.value = MinorUiStatus(message = "本机未成年人收藏已清空")
            }
            MinorParentAction.ExitMode -> startExit(receipt)
            MinorParentAction.SwitchAgeBand -> switchAge(checkNotNull(value), receipt)
            MinorParentAction.RetryPendingTransition -> retryPending(receipt)
        }
    }

    private suspend fun startExit(receipt: GuardianPinReceipt) {
        // 回执有效时才登记待撤销操作。
        val accepted = pinStore.commitIfReceiptValid(receipt) {
            // Accepted when a new revoke is begun or an exit revoke is already recorded, so
            // repeating an interrupted exit still proceeds.
            sessionStore.beginPendingRevoke() != null ||
                sessionStore.pendingOperation() == PendingMinorSessionOperation.EXIT_REVOKE
        }
        check(accepted) { "PIN回执已失效，未开始退出" }
        // 先停止播放并清空缓存，再处理撤销。
        isolatePlaybackAndCache()
        retryPending(receipt)
    }

    /**
     * Usage is sealed before the PIN commit. Every path where no bootstrap ends up persisted
     * restores the seal through `abortUnstartedAgeSwitch`, leaving the old band's enforcement in
     * place.
     */
    private suspend fun switchAge(newAge: Int, receipt: GuardianPinReceipt) {
        val targetBand = MinorAgeBand.fromAge(newAge)
        val active = modeRepository.state.value as? MinorModeState.Active
        check(active != null) { "年龄段切换前保护状态已变化" }
        val currentAgeBand = checkNotNull(active.settings.ageBand) { "年龄段切换前年龄段无效" }
        val currentSessionTag = checkNotNull(minorSessionProvider.snapshot().mutationKey()) { "年龄段切换前会话无效" }
        // 先封存切换前用量，再提交 PIN 回执。
        val sealed = checkNotNull(
            minorEnforcement.sealForTransition(currentAgeBand, currentSessionTag)
        ) { "无法安全封存年龄段切换前用量" }
        pendingTransitionSeal = sealed
        val bootstrapRequest = try {
            parentOperations.commitIfReceiptValid(receipt) {
                // Any other pending operation yields null. For example, with `EXIT_REVOKE`
                // pending, the seal is aborted and `checkNotNull` below throws, so no switch
                // starts.
                if (sessionStore.pendingOperation() != null) {
                    null
                } else {
                    sessionStore.beginAgeSwitchBootstrap(
                        targetBand.wireValue,
                        MinorSettings.POLICY_VERSION
                    )
                }
            }
        } catch (cause: CancellationException) {
            // The restore runs under `NonCancellable` inside the helper, so the seal is released
            // even though this coroutine is being cancelled. The cancellation is then rethrown
            // unchanged.
            abortUnstartedAgeSwitch(sealed)
            throw cause
        } catch (cause: Exception) {
            // The original exception is still the one thrown. A failed restore is attached to it
            // as a suppressed exception so that both failures stay visible.
            if (!abortUnstartedAgeSwitch(sealed)) cause.addSuppressed(
                IllegalStateException("年龄段切换未开始，且旧保护会话恢复失败")
            )
            throw cause
        }
        // When the receipt is refused, restore failure is reported first. Otherwise `checkNotNull`
        // throws the not-started error.
        if (bootstrapRequest == null) check(abortUnstartedAgeSwitch(sealed)) {
            "年龄段切换未开始，但旧保护会话恢复失败"
        }
        checkNotNull(bootstrapRequest) { "PIN回执已失效或无法持久化年龄段切换请求" }
        completeAgeSwitchBootstrap(bootstrapRequest, targetBand, receipt, sealed)
    }

    private suspend fun completeAgeSwitchBootstrap(
        capture: MinorBootstrapRequestTag,
        targetBand: MinorAgeBand,
        receipt: GuardianPinReceipt,
        transitionSeal: MinorUsageTransitionSeal?
    ) {
        // The persisted capture and its request are reused, so a retry after a crash or network
        // error sends the same request.
        val response = api.createSession(
            capture,
            capture.request
        )
        val target = targetBand.wireValue
        // The session is bound to the target band's wire value and the current wall-clock instant.
        // A response that cannot be converted throws before anything is committed.
        val replacement = checkNotNull(
            response.toSnapshotOrNull(
                ageBandWire = target,
                trustedNow = Instant.now()
            )
        ) { "替代会话无效" }
        // 网络返回后再次校验同一 PIN 回执，再写入待切换会话。
        val committed = withContext(NonCancellable) {
            pinStore.commitIfReceiptValid(receipt) {
                sessionStore.beginPendingSwitchFromBootstrap(
                    candidate = replacement,
                    nowElapsedMs = SystemClock.elapsedRealtime()
                ) != null
            }
        }
        // On commit, playback stops and the cache is wiped before the repository prepares the
        // switch with the seal. The seal then belongs to the repository, so it is cleared here
        // before the old session is revoked.
        if (committed) {
            isolatePlaybackAndCache()
            modeRepository.preparePendingAgeSwitch(targetBand, transitionSeal)
        } else {
            // When the receipt is refused, the new session is recorded for revocation instead, and
            // the retry runs without a receipt because this kind of operation needs no PIN.
            val persisted = withContext(NonCancellable) {
                sessionStore.beginPendingUnadoptedReplacementRevoke(
                    session = replacement,
                    nowElapsedMs = SystemClock.elapsedRealtime()
                )
            }
            checkNotNull(persisted) { "替代会话未采纳且无法持久化撤销" }
            isolatePlaybackAndCache()
            retryPending()
            return
        }
        pendingTransitionSeal = null
        retryPending(receipt)
    }

    private suspend fun retryPending(receipt: GuardianPinReceipt? = null) {
        // With nothing pending but a seal still held, the only work left is restoring the old
        // band. If neither is present, the repository below reports `NoPendingOperation`.
        if (sessionStore.pendingOperation() == null) {
            pendingTransitionSeal?.let { seal ->
                if (minorEnforcement.abortTransition(seal)) {
                    pendingTransitionSeal = null
                    mutableStatus.value = MinorUiStatus(message = "已恢复原年龄段保护状态")
                } else {
                    failClosedMessage("旧保护会话恢复未完成，请重试")
                }
                return
            }
        }
        // Resuming an unfinished bootstrap needs a receipt, and the target band is read back from
        // the stored request, not from the caller.
        if (sessionStore.pendingOperation() == PendingMinorSessionOperation.AGE_SWITCH_BOOTSTRAP) {
            val recovered = checkNotNull(receipt) { "需要有效PIN回执才能重试年龄段切换" }
            val capture = checkNotNull(sessionStore.pendingAgeSwitchBootstrap()) { "年龄段切换请求已损坏" }
            // 重试复用已持久化的同一请求。
            completeAgeSwitchBootstrap(
                capture = capture,
                targetBand = checkNotNull(MinorAgeBand.fromSingleWireOrNull(capture.request.ageBand)) { "年龄段切换目标无效" },
                receipt = recovered,
                transitionSeal = pendingTransitionSeal
            )
            return
        }
        val pendingAgeBand = sessionStore.pendingReplacementAgeBandWire()
        // A revoke of the old session during a switch first makes sure the repository has prepared
        // the switch with whatever seal is still held.
        if (
            sessionStore.pendingOperation() == PendingMinorSessionOperation.AGE_SWITCH_REVOKE &&
            pendingAgeBand != null
        ) {
            val seal = pendingTransitionSeal
            modeRepository.preparePendingAgeSwitch(
                checkNotNull(MinorAgeBand.fromSingleWireOrNull(pendingAgeBand)),
                seal
            )
            pendingTransitionSeal = null
        }
        // Maps the revoke result to a message and route. Only exit cleanup, a completed switch and
        // a cleaned unadopted session leave the blocked path.
        when (val result = sessionRepository.retryPendingRevoke(receipt)) {
            PendingRevokeResult.ExitCleanupRequired -> {
                val validated = receipt
                if (modeRepository.completeExitAfterRevoke(validated)) {
                    mutableStatus.value = MinorUiStatus(message = "未成年人模式已退出")
                    navigation.navigate("SPLASH")
                } else failClosedMessage("本地清理未完成，请验证PIN后重试")
            }
            PendingRevokeResult.SwitchCompleted -> {
                mutableStatus.value = MinorUiStatus(message = "年龄段已更新")
                navigation.navigate("MINOR_HOME")
            }
            is PendingRevokeResult.UnadoptedReplacementCleaned -> {
                // The successor proof from the cleaned replacement is passed so the old band's
                // sealed usage can be restored. If this fails it throws instead of showing a
                // success message.
                pendingTransitionSeal?.let { seal ->
                    check(
                        minorEnforcement.abortTransition(seal, result.successorProof)
                    ) { "无法恢复未采纳切换前的保护会话" }
                    pendingTransitionSeal = null
                }
                mutableStatus.value = MinorUiStatus(message = "PIN状态已变化，未采纳新会话；已保留原年龄段")
                navigation.navigate("MINOR_HOME")
            }
            PendingRevokeResult.RetryRequired -> failClosedMessage("网络撤销未完成，已锁定；请联网后验证PIN重试")
            PendingRevokeResult.NoPendingOperation -> failClosedMessage("没有可恢复的家长操作")
        }
    }

    /**
     * Playback stops before the cache is touched. Keys are copied with `toList` so entries are
     * removed while iterating a snapshot, under a lock on the cache, on the IO dispatcher.
     */
    internal suspend fun isolatePlaybackAndCache() {
        // 停止当前播放并清空磁盘媒体缓存。
        minorEnforcement.hardStopForProtection()
        withContext(Dispatchers.IO) {
            synchronized(mediaCache) {
                mediaCache.keys.toList().forEach(mediaCache::removeResource)
            }
        }
    }

    private suspend fun abortUnstartedAgeSwitch(
        transitionSeal: MinorUsageTransitionSeal
    ): Boolean {
        // Runs under `NonCancellable` so a cancelled caller still releases the seal. The field is
        // cleared only when enforcement confirms the restore.
        val restored = withContext(NonCancellable) {
            minorEnforcement.abortTransition(transitionSeal)
        }
        if (restored) pendingTransitionSeal = null
        return restored
    }

    /**
     * Resets busy and message, shows only the error and routes to the blocked screen. Every
     * failure path in this class ends here.
     */
    internal fun failClosedMessage(message: String) {
        mutableStatus.value = MinorUiStatus(error = message)
        navigation.navigate("MINOR_BLOCKED")
    }

}
