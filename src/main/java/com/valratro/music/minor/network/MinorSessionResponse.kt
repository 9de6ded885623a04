/*
 * Turns a nullable server session reply into a MinorSessionSnapshot. It returns null as soon as
 * any field is missing, malformed, stale or on an unexpected policy version, so callers get either
 * a fully checked snapshot or nothing.
 */
package com.valratro.music.minor.network

import java.time.Instant

data class MinorSessionResponse(
    val token: String?,
    val expiresAt: Instant?,
    val serverTime: Instant?,
    val policyVersion: String?
) {
    fun toSnapshotOrNull(
        ageBandWire: Int,
        trustedNow: Instant
    ): MinorSessionSnapshot? {
        // Blank tokens, or tokens longer than 4096 characters, reject the whole reply.
        val sessionToken = token
            ?.takeIf { it.isNotBlank() && it.length <= 4096 }
            ?: return null
        val expires = expiresAt ?: return null
        val server = serverTime ?: return null
        val version = policyVersion ?: return null
        if (version != POLICY_VERSION) return null
        // Any value outside the listed set, for example 3, gives null.
        if (ageBandWire !in VALID_AGE_BANDS) return null
        if (server.toEpochMilli() < 0L || expires.toEpochMilli() < 0L) {
            return null
        }
        // Expiry must fall strictly after the later of server time and trustedNow, so a server
        // clock running behind cannot lengthen the session; with server 100 and trustedNow 105, an
        // expiry of 103 gives null.
        if (!expires.isAfter(maxOf(server, trustedNow))) {
            return null
        }
        return MinorSessionSnapshot(
            token = sessionToken,
            expiresAt = expires,
            serverTime = server,
            policyVersion = version,
            ageBandWire = ageBandWire
        )
    }

    private companion object {
        const val POLICY_VERSION = "2026-07-20"
        val VALID_AGE_BANDS = setOf(1, 2, 4, 8, 16)
    }
}
