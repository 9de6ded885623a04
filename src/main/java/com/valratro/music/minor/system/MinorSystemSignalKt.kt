/*
 * Either input true gives ProtectionRequired, otherwise ProtectionNotRequired; Suggested and
 * Unknown never come from here.
 */
package com.valratro.music.minor.system

internal fun minorSystemSignalFor(
    restrictedProfile: Boolean,
    forceMinorModeRestriction: Boolean,
): MinorSystemSignal = if (restrictedProfile || forceMinorModeRestriction) {
    MinorSystemSignal.ProtectionRequired
} else {
    MinorSystemSignal.ProtectionNotRequired
}
