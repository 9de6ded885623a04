/*
 * Checks startupDestinationFor, which maps a mode state, a system protection signal and a login
 * flag to the first route after the splash. destination fills the input with true as its first
 * value and defaults to protection not required and logged out, so each case sets only what it
 * tests. The cases show that required protection overrides both the first-run prompt and a
 * logged-in adult session, and that pending setup and every lock reason stay on the minor side.
 */
package com.valratro.music.route

import com.valratro.music.minor.data.MinorModeState
import com.valratro.music.minor.model.MinorAgeBand
import com.valratro.music.minor.system.MinorSystemSignal
import com.valratro.music.minor.ui.StartupDestinationInput
import com.valratro.music.minor.ui.startupDestinationFor
import org.junit.Assert.assertEquals
import org.junit.Test

/** Where the app goes after the splash, for each mode state (the input startupNavigation uses). */
class StartupRoutingTest {
    /**
     * The first StartupDestinationInput value is always true here, so these cases never cover it
     * being false.
     */
    private fun destination(
        state: MinorModeState,
        signal: MinorSystemSignal = MinorSystemSignal.ProtectionNotRequired,
        loggedIn: Boolean = false,
    ) = startupDestinationFor(StartupDestinationInput(true, state, signal, loggedIn))

    @Test
    fun adultModeGoesHomeWhenLoggedInAndToLoginOtherwise() {
        assertEquals("HOME", destination(MinorModeState.Disabled, loggedIn = true))
        assertEquals("LOGIN_BY_PASSWD", destination(MinorModeState.Disabled))
    }

    @Test
    fun firstRunAsksAndSystemProtectionSkipsTheQuestion() {
        assertEquals("MINOR_PROMPT", destination(MinorModeState.PromptRequired))
        assertEquals("MINOR_SETUP", destination(MinorModeState.PromptRequired, MinorSystemSignal.ProtectionRequired))
        assertEquals("MINOR_SETUP", destination(MinorModeState.Disabled, MinorSystemSignal.ProtectionRequired, loggedIn = true))
    }

    @Test
    fun pendingSetupAndLockedStatesNeverReachAdultPages() {
        // Any age band gives the same route; the first enum value is taken.
        assertEquals("MINOR_SETUP", destination(MinorModeState.SetupBootstrapPending(MinorAgeBand.values().first())))
        // Loops over every Locked reason so each is checked, with loggedIn true to show a session
        // does not open adult pages.
        for (reason in MinorModeState.Locked.Reason.values()) {
            assertEquals("MINOR_BLOCKED", destination(MinorModeState.Locked(reason), loggedIn = true))
        }
    }
}
