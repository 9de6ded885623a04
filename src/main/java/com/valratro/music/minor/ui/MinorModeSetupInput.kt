/*
 * Holds the setup form's answers, with the PIN and its confirmation kept as character arrays.
 */
package com.valratro.music.minor.ui

data class MinorModeSetupInput(
    val age: Int,
    val pin: CharArray,
    val confirmedPin: CharArray,
    val policyAccepted: Boolean,
    val guardianConfirmed: Boolean,
)
