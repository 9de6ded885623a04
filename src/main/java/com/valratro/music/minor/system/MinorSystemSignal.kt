/*
 * Levels of minor protection; the Android provider reports Unknown when a read fails.
 */
package com.valratro.music.minor.system

enum class MinorSystemSignal {
    Unknown,
    ProtectionNotRequired,
    ProtectionSuggested,
    ProtectionRequired,
}
