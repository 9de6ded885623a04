/*
 * Teardown steps the fatal controller tries in order; a true result counts as containment.
 */
package com.valratro.music.minor.playback

interface MinorPlayerFatalTeardown {
    fun retryHardClearAndConfirmStopped(): Boolean

    fun releaseAndConfirmTerminated(): Boolean
}
