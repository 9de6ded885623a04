/*
 * Freezes the mutation key and session a revoke call was built for, so the interceptor can later
 * compare them with the current identity. capture yields null unless the identity is Active with a
 * key, while capturePending builds the key from a generation and the token digest.
 */
package com.valratro.music.minor.network

sealed class MinorRevokeRequestTag {
    internal abstract val mutationKey: SessionMutationKey
    internal abstract val session: MinorSessionSnapshot

    internal companion object {
        internal fun capture(versioned: VersionedMinorIdentity): MinorRevokeRequestTag? {
            val active = versioned.identity as? MinorIdentitySnapshot.Active ?: return null
            val key = versioned.mutationKey() ?: return null
            return Captured(key, active.session)
        }

        internal fun capturePending(
            generation: Long,
            session: MinorSessionSnapshot,
        ): MinorRevokeRequestTag = Captured(
            SessionMutationKey(generation, MinorSessionProvider.tokenDigest(session.token)),
            session,
        )
    }

    private class Captured(
        override val mutationKey: SessionMutationKey,
        override val session: MinorSessionSnapshot,
    ) : MinorRevokeRequestTag()
}
