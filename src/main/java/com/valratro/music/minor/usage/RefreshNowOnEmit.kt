/*
 * Ignores each emitted value and calls refreshNow, so every emission from the collected flow
 * triggers an immediate refresh.
 */
package com.valratro.music.minor.usage

import kotlinx.coroutines.flow.FlowCollector

private class RefreshNowOnEmit<T>(private val coordinator: MinorEnforcementCoordinator) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        coordinator.refreshNow()
    }
}
