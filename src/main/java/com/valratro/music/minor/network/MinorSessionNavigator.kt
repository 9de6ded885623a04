package com.valratro.music.minor.network

/** Navigates to the locked minor session state. */
fun interface MinorSessionNavigator {
    /**
     * Called to move the UI to the locked minor session state.
     */
    fun navigateToLocked()
}
