/*
 * Invalidation outcome. restartLocked holds when the tombstone was persisted or the key was
 * invalidated.
 */
package com.valratro.music.minor.data

data class SessionInvalidationResult(
    val applied: Boolean,
    val tombstonePersisted: Boolean,
    val keyInvalidated: Boolean,
) {
    val restartLocked: Boolean
        get() = tombstonePersisted || keyInvalidated
}
