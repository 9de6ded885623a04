/*
 * Shows the enforcement overlay only while minor mode is Active; every other mode state hides it.
 */
package com.valratro.music.minor.usage

import com.valratro.music.minor.data.MinorModeState

fun shouldShowMinorEnforcementOverlay(modeState: MinorModeState): Boolean =
    modeState is MinorModeState.Active
