/*
 * Builds a session mutation key from generation and token digest, but only for an Active snapshot
 * with a non-null digest.
 */
package com.valratro.music.minor.network

data class VersionedMinorIdentity(
    val generation: Long,
    val identity: MinorIdentitySnapshot,
    val tokenDigest: String?,
) {
    fun mutationKey(): SessionMutationKey? {
        val digest = tokenDigest?.takeIf { identity is MinorIdentitySnapshot.Active } ?: return null
        return SessionMutationKey(generation, digest)
    }
}
