/*
 * Checks that a PIN is six ASCII digits, and zero-fills both entered PIN arrays.
 */
package com.valratro.music.minor.ui

internal fun CharArray.isSixDigitPin(): Boolean =
    size == 6 && all { it in '0'..'9' }

internal fun MinorModeSetupInput.clearPins() {
    pin.fill('\u0000')
    confirmedPin.fill('\u0000')
}
