/*
 * Declares the suspending steps for turning on minor mode for an age band: bootstrap, setting a
 * PIN, isolating adult playback and identity, creating a session, enabling it, and rolling back.
 */
package com.valratro.music.minor.ui

import com.valratro.music.minor.data.MinorSession
import com.valratro.music.minor.model.MinorAgeBand

interface MinorModeSetupOperations {
    suspend fun beginBootstrap(ageBand: MinorAgeBand)
    suspend fun setPin(pin: CharArray)
    suspend fun isolateAdultPlaybackAndIdentity()
    /**
     * The MinorSession returned here is the type that enable takes with the age band.
     */
    suspend fun createSession(ageBand: MinorAgeBand): MinorSession
    suspend fun enable(ageBand: MinorAgeBand, session: MinorSession)
    suspend fun rollback()
}
