package com.valratro.music.minor.playback

interface MinorSingleItemPlayerBoundary {
    /** Installs exactly the explicitly verified descriptor while holding the player-start guard. */
    fun stageSinglePaused(descriptor: MinorCanonicalMediaDescriptor)

    /** Starts the installed prepared item only from inside the guard after final item verification. */
    fun startPrepared()

    /** Runs [startPrepared] through the given linearizer. */
    @Deprecated("Use startPrepared() while inside the synchronized player-start guard.")
    fun startPrepared(linearizer: MinorPlaybackStartLinearizer): Boolean = linearizer.run { startPrepared() }

    /**
     * Used for fail-closed cleanup when the single item cannot be started.
     */
    fun failClosed()
}
