/*
 * Mirrors a system protection signal into the session provider and persisted storage, and decides
 * whether adult-only actions may run. Signals arrive through a synchronous listener. A
 * ProtectionRequired signal blocks at once under adultBoundary, while the storage write runs later
 * on the application scope under persistenceMutex. Each signal bumps sequence, so queued
 * persistence or reconcile work can tell when a newer signal has arrived and skip its clear.
 * Callers register a clearer that runs whenever adult access is revoked, and callbackClearSequence
 * keeps one revocation from clearing twice.
 */
package com.valratro.music.minor.system

import com.valratro.music.minor.data.MinorCoreStorage
import com.valratro.music.minor.network.MinorIdentitySnapshot
import com.valratro.music.minor.network.MinorSessionProvider
import com.valratro.music.minor.ui.MinorNavigationSignal
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Gate for adult-only actions, mirroring the system protection signal into storage.
 */
@Singleton
class MinorProtectionGate @Inject constructor(
    private val provider: MinorSessionProvider,
    private val storage: MinorCoreStorage,
    private val systemSignals: MinorSystemSignalProvider,
    private val navigation: MinorNavigationSignal,
    @Named("ApplicationScope") private val scope: CoroutineScope
) {

    val requirement: StateFlow<MinorSystemSignal> = systemSignals.signals

    /**
     * Counts signals seen by applySignal; work that captured an older value treats itself as
     * stale.
     */
    private val sequence = AtomicLong(0)
    private val persistenceMutex = Mutex()
    private val adultBoundary = Any()
    /**
     * Bumped on each clear. Comparing it before and after a provider call shows whether a clear
     * already happened in between.
     */
    private val callbackClearSequence = AtomicLong(0)
    @Volatile private var adultCallbackClearer: (() -> Unit)? = null
    /**
     * Set only by registerAdultCallbackClearer; until then the identity-mutation hook does
     * nothing.
     */
    @Volatile private var proactiveClearRegistered: Boolean = false

    init {
        systemSignals.addSynchronousListener { signal -> applySignal(signal) }
        // Runs before the provider switches identity, so callbacks are gone before any non-Adult
        // identity is visible.
        provider.registerBeforeIdentityMutation { nextIdentity ->
            if (proactiveClearRegistered && nextIdentity.identity !is MinorIdentitySnapshot.Adult) {
                // Clear adult callbacks before the identity leaves Adult.
                synchronized(adultBoundary) { clearAdultCallbacksLocked() }
            }
        }
    }

    fun applyInitialRequirement(): MinorSystemSignal = systemSignals.refresh()

    /**
     * Reconciles the persisted protection state with the current system signal under the
     * persistence lock and reports whether Adult state may be restored.
     */
    suspend fun adultRestorationAllowedAfterReconcile(): Boolean = persistenceMutex.withLock {
        // Captured before the storage read so that a signal arriving meanwhile makes the clear
        // below skip.
        val capturedSequence = sequence.get()
        val signal = systemSignals.current()
        val persisted = storage.snapshot()
        when (signal) {
            MinorSystemSignal.ProtectionRequired -> {
                // The in-memory block comes before the storage write, so adult checks fail even
                // while the write is pending.
                synchronized(adultBoundary) { provider.requireSystemProtection() }
                storage.update { it.copy(systemProtectionRequired = true) }
                false
            }
            MinorSystemSignal.ProtectionNotRequired,
            MinorSystemSignal.ProtectionSuggested -> {
                // Storage is written first, but the provider is unblocked only if no signal
                // arrived since the capture. The result reflects the provider state either way.
                storage.update { it.copy(systemProtectionRequired = false) }
                synchronized(adultBoundary) {
                    // Clear protection only if no newer signal arrived meanwhile.
                    if (capturedSequence == sequence.get() && systemSignals.current() == signal) {
                        provider.clearSystemProtectionRequirement()
                    }
                    !provider.isSystemProtectionRequired()
                }
            }
            MinorSystemSignal.Unknown -> {
                synchronized(adultBoundary) {
                    // A stored null counts as required. For example, persisted null blocks the
                    // provider and returns false; only an explicit false with an unblocked
                    // provider allows restoring.
                    if (persisted.systemProtectionRequired != false) provider.requireSystemProtection()
                    persisted.systemProtectionRequired == false && !provider.isSystemProtectionRequired()
                }
            }
        }
    }

    /** Refreshes the system signal before checking whether adult actions are allowed. */
    fun isAdultAllowed(): Boolean = synchronized(adultBoundary) {
        systemSignals.refresh()
        adultAllowedWithoutRefresh()
    }

    fun isProtectionRequired(): Boolean = provider.isSystemProtectionRequired()

    /** Returns true, after clearing callbacks and navigating to the blocked screen, when adult actions are not allowed. */
    fun rejectAdultCallback(clearAdultCallbacks: () -> Unit): Boolean {
        // Uses an empty side effect, so this only checks, clears and navigates, then inverts the
        // result.
        return !runAdultCallback(clearAdultCallbacks) { }
    }

    /**
     * Registers callback clearers and clears immediately when adult actions are not currently allowed.
     */
    fun registerAdultCallbackClearer(clearAdultCallbacks: () -> Unit) {
        synchronized(adultBoundary) {
            adultCallbackClearer = clearAdultCallbacks
            proactiveClearRegistered = true
            if (!adultAllowedWithoutRefresh()) clearAdultCallbacksLocked()
        }
    }

    fun runAdultCallback(
        clearAdultCallbacks: () -> Unit,
        sideEffect: () -> Unit
    ): Boolean = synchronized(adultBoundary) {
        // The first clearer supplied is kept; later arguments are ignored while one is set.
        if (adultCallbackClearer == null) adultCallbackClearer = clearAdultCallbacks
        // Captured before refresh because the refresh may deliver a signal that clears callbacks;
        // in that case the clear below is not repeated.
        val expectedClearSequence = callbackClearSequence.get()
        systemSignals.refresh()
        if (adultAllowedWithoutRefresh()) {
            sideEffect()
            true
        } else {
            if (callbackClearSequence.get() == expectedClearSequence) clearAdultCallbacksLocked()
            navigation.navigate("MINOR_BLOCKED")
            false
        }
    }

    /**
     * Requires both an unblocked provider and an Adult identity; it does not refresh the signal.
     */
    private fun adultAllowedWithoutRefresh(): Boolean =
        !provider.isSystemProtectionRequired() &&
            provider.snapshot().identity is MinorIdentitySnapshot.Adult

    private fun clearAdultCallbacksLocked() {
        adultCallbackClearer?.invoke()
        // Increments even when no clearer is set, so pending comparisons still see that a
        // revocation happened.
        callbackClearSequence.incrementAndGet()
    }

    internal fun applySignal(signal: MinorSystemSignal) {
        // Incremented for every signal, including those that only reach storage, so any later
        // signal makes this one stale.
        val requestSequence = sequence.incrementAndGet()
        if (signal == MinorSystemSignal.ProtectionRequired) {
            synchronized(adultBoundary) {
                // Same double-clear guard as in runAdultCallback, in case requireSystemProtection
                // already triggered a clear.
                val expectedClearSequence = callbackClearSequence.get()
                provider.requireSystemProtection()
                if (callbackClearSequence.get() == expectedClearSequence) clearAdultCallbacksLocked()
                navigation.navigate("MINOR_BLOCKED")
            }
        }
        scope.launch {
            persistenceMutex.withLock {
                // Dropped if a newer signal arrived before this coroutine got the lock.
                if (requestSequence != sequence.get()) return@withLock
                when (signal) {
                    MinorSystemSignal.ProtectionRequired ->
                        storage.update { it.copy(systemProtectionRequired = true) }
                    MinorSystemSignal.ProtectionNotRequired,
                    MinorSystemSignal.ProtectionSuggested -> {
                        storage.update { it.copy(systemProtectionRequired = false) }
                        synchronized(adultBoundary) {
                            // Rechecked under the lock, since a signal may have arrived during the
                            // storage write.
                            if (requestSequence == sequence.get()) provider.clearSystemProtectionRequirement()
                        }
                    }
                    MinorSystemSignal.Unknown -> {
                        // Here only a stored true re-blocks; a null leaves the provider unchanged.
                        if (storage.snapshot().systemProtectionRequired == true) {
                            synchronized(adultBoundary) {
                                val expectedClearSequence = callbackClearSequence.get()
                                provider.requireSystemProtection()
                                if (callbackClearSequence.get() == expectedClearSequence) clearAdultCallbacksLocked()
                                navigation.navigate("MINOR_BLOCKED")
                            }
                        }
                    }
                }
            }
        }
    }
}
