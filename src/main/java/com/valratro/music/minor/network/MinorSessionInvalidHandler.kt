package com.valratro.music.minor.network

/**
 * Invalidates the minor session identified by the expected mutation key.
 */
fun interface MinorSessionInvalidHandler {
    /**
     * Expected to act only if the stored session still carries this key, since the key may come
     * from an older request.
     */
    fun onInvalid(expected: SessionMutationKey)
}
