/*
 * Checks the route guard's two functions: isAdultRouteRefused decides from the route, the adult
 * permission and the mode state whether a page is withheld, and minorDestinationForAdultRoute
 * picks where a refused route is sent. The cases show a locked state sends to MINOR_BLOCKED, a
 * pending prompt to MINOR_PROMPT and a disabled state to MINOR_SETUP.
 */
package com.valratro.music.route

import com.valratro.music.minor.data.MinorModeState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** AppNavigation's guard: adult pages are refused while adult use is not allowed. */
class AdultRouteGuardTest {
    /**
     * Any lock reason would do; SESSION_INVALID is only used to build a Locked value.
     */
    private val locked = MinorModeState.Locked(MinorModeState.Locked.Reason.SESSION_INVALID)

    @Test
    fun adultRouteIsRefusedInMinorModeAndSentToTheMinorSide() {
        assertTrue(isAdultRouteRefused("VIP", adultAllowed = false, state = locked))
        assertTrue(isAdultRouteRefused("CLASSIFICATION", adultAllowed = false, state = locked))
        assertEquals("MINOR_BLOCKED", minorDestinationForAdultRoute("VIP", locked))
        assertEquals("MINOR_PROMPT", minorDestinationForAdultRoute("ORDER_DETAIL/{id}", MinorModeState.PromptRequired))
    }

    @Test
    fun adultModeKeepsItsPagesAndProtectionRefusesOnlyAdultOnlyOnes() {
        assertFalse(isAdultRouteRefused("VIP", adultAllowed = true, state = MinorModeState.Disabled))
        // With the mode disabled but adult use not allowed, a route pattern with placeholders is
        // still refused, while PRIVACY_POLICY stays open.
        assertTrue(isAdultRouteRefused("SONG_LIST_DETAIL/{id}/{name}", adultAllowed = false, state = MinorModeState.Disabled))
        assertFalse(isAdultRouteRefused("PRIVACY_POLICY", adultAllowed = false, state = MinorModeState.Disabled))
        assertEquals("MINOR_SETUP", minorDestinationForAdultRoute("MINE", MinorModeState.Disabled))
    }
}
