/*
 * Carries navigation requests to observers as a StateFlow of commands, each stamped with a new
 * sequence number. Routes requested from outside wait until startup finishes. restartStartup
 * reopens that waiting period, and completeStartup closes it and hands back whatever route was
 * held.
 */
package com.valratro.music.minor.ui

import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class MinorNavigationSignal @Inject constructor() {
    /**
     * Starts at 0, so the first command gets sequence 1.
     */
    private val sequence = AtomicLong(0)
    private val mutable = MutableStateFlow<MinorNavigationCommand?>(null)
    /**
     * Read and written only inside the synchronized methods, so all three share one lock on this
     * instance.
     */
    private var startupComplete = false
    private var pendingExternalRoute: String? = null

    val commands: StateFlow<MinorNavigationCommand?> = mutable.asStateFlow()

    fun navigate(route: String) {
        mutable.value = MinorNavigationCommand(route = route, sequence = sequence.incrementAndGet())
    }

    @Synchronized
    fun requestExternal(route: String) {
        if (startupComplete) {
            navigate(route)
        } else {
            // Only one route is held, so each early request replaces the previous one and just the
            // last survives.
            pendingExternalRoute = route
        }
    }

    /** A new screen's graph starts at SPLASH again: requests wait for its startup routing. */
    @Synchronized
    fun restartStartup() {
        startupComplete = false
    }

    @Synchronized
    fun completeStartup(): String? {
        startupComplete = true
        // The held route is returned rather than navigated here, leaving the caller to route it;
        // null means nothing was queued.
        val route = pendingExternalRoute
        pendingExternalRoute = null
        return route
    }
}
