package com.valratro.music.minor.data

/**
 * Reads return a state value rather than throwing; null means no record exists at all.
 */
interface MinorSessionPersistence {
    fun read(): PersistedMinorSessionState?

    /**
     * Returns false when the write did not succeed.
     */
    fun write(state: PersistedMinorSessionState): Boolean
}
