/*
 * Source of the minor-protection signal, available as a flow, a snapshot, a forced re-read or a
 * closeable synchronous callback.
 */
package com.valratro.music.minor.system

import kotlinx.coroutines.flow.StateFlow

interface MinorSystemSignalProvider {
    val signals: StateFlow<MinorSystemSignal>

    fun current(): MinorSystemSignal = signals.value

    fun refresh(): MinorSystemSignal

    fun addSynchronousListener(listener: (MinorSystemSignal) -> Unit): AutoCloseable
}
