@file:JvmName("GuardianPinStoreKt")

package com.valratro.music.minor.data

/** Zeroes this buffer. */
public fun ByteArray.clearOwned() { fill(0) }
