/*
 * Tracks, in process-wide atomic state, whether restricted SDKs may run. initThirdPartyLibraries
 * turns the flag on, and disableRestrictedSdks turns it off and runs every registered shutdown.
 * runRestrictedSdkAction executes work only through a gate installed beforehand.
 */
package com.valratro.music.utils

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * True only when privacy is accepted outside minor mode; for example, (false, true) gives true.
 */
fun shouldInitializeThirdParty(isMinorMode: Boolean, privacyAccepted: Boolean): Boolean {
    return privacyAccepted && !isMinorMode
}

object ThirdPartyUtil {
    private val restrictedSdkAllowed = AtomicBoolean(false)
    private val adultActionGate = AtomicReference<((() -> Unit) -> Boolean)?>(null)
    private val shutdowns = ConcurrentHashMap<String, () -> Unit>()

    fun initThirdPartyLibraries(
        isMinorMode: Boolean,
        privacyAccepted: Boolean,
        initializer: ThirdPartyInitializer? = null,
    ): Boolean {
        if (!shouldInitializeThirdParty(isMinorMode, privacyAccepted)) {
            disableRestrictedSdks()
            return false
        }
        try {
            initializer?.initializeUmeng()
            initializer?.initializeWechat()
            restrictedSdkAllowed.set(true)
            return true
        } catch (_: RuntimeException) {
            disableRestrictedSdks()
            return false
        }
    }

    fun canInitializeRestrictedSdk(): Boolean {
        return restrictedSdkAllowed.get()
    }

    fun installAdultActionGate(gate: (onAdultMode: () -> Unit) -> Boolean) {
        adultActionGate.set(gate)
    }

    fun runRestrictedSdkAction(action: () -> Unit): Boolean {
        if (!restrictedSdkAllowed.get()) return false
        val gate = adultActionGate.get() ?: return false
        var executed = false
        val handled = gate {
            if (!restrictedSdkAllowed.get()) return@gate
            action()
            executed = true
        }
        // The action must run synchronously inside the gate; a gate that calls back later still
        // makes this return false.
        return handled && executed
    }

    fun registerRestrictedSdkShutdown(key: String, shutdown: () -> Unit) {
        require(key.isNotBlank())
        shutdowns[key] = shutdown
    }

    fun disableRestrictedSdks() {
        restrictedSdkAllowed.set(false)
        // The flag is cleared first so pending gate callbacks skip; shutdowns stay registered, and
        // each failure is swallowed.
        shutdowns.values.forEach { shutdown -> runCatching { shutdown() } }
    }
}
