/*
 * Immutable bundle of four refresh inputs, and data-class equality compares every field.
 */
package com.valratro.music.minor.data

data class MinorRefreshContext(
    val enabled: Boolean,
    val pinIntact: Boolean,
    val ageBandWire: Int,
    val policyVersion: String,
)
