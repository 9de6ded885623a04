/*
 * Runs a one-time startup sequence that hands the stored adult token to the session provider. The
 * protection gate's initial requirement is applied synchronously, and then a coroutine in the
 * given scope takes over. If adult restoration is not yet allowed, it waits for the gate to relax.
 * It then waits for the repository to leave its loading lock, and only then loads the token, so
 * the token is never remembered while protection still blocks it.
 */
package com.valratro.music.minor.data

import com.valratro.music.minor.network.MinorSessionProvider
import com.valratro.music.minor.system.MinorProtectionGate
import com.valratro.music.minor.system.MinorSystemSignal
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class MinorSessionStartupCoordinator(
    private val repository: MinorModeRepository,
    private val provider: MinorSessionProvider,
    private val protectionGate: MinorProtectionGate,
    private val loadAdultToken: suspend () -> String?,
    private val scope: CoroutineScope,
) {
    private val started = AtomicBoolean(false)

    fun start() {
        // Only the first caller flips the flag and continues; any later or concurrent call returns
        // at once.
        if (!started.compareAndSet(false, true)) return
        protectionGate.applyInitialRequirement()
        scope.launch {
            if (!protectionGate.adultRestorationAllowedAfterReconcile()) {
                protectionGate.requirement.first { current ->
                    current == MinorSystemSignal.ProtectionNotRequired ||
                        current == MinorSystemSignal.ProtectionSuggested
                }
                // If the gate still refuses after relaxing, this throws and ends the coroutine
                // before the token is loaded.
                check(protectionGate.adultRestorationAllowedAfterReconcile())
            }
            // This suspends until any state other than Locked with reason LOADING appears.
            repository.state.first { state ->
                state !is MinorModeState.Locked || state.reason != MinorModeState.Locked.Reason.LOADING
            }
            provider.rememberAdultToken(loadAdultToken())
        }
    }
}
