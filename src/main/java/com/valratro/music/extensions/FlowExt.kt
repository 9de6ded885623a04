/*
 * Ticker helper built on a cold flow.
 */
package com.valratro.music.extensions

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onEach

/**
 * A cold flow that emits 0, 1, 2, ... every [period] [unit], without end, and runs [action] on each
 * tick. Collect it with launchIn(scope) and cancel the returned job to stop it.
 */
fun interval(period: Long, unit: TimeUnit, action: suspend (Long) -> Unit): Flow<Long> = flow {
    var tick = 0L
    while (true) {
        // Emitting before the delay makes tick 0 immediate. Because emit waits for action to
        // finish, each gap is the period plus action's run time.
        emit(tick++)
        delay(unit.toMillis(period))
    }
}.onEach { action(it) }
