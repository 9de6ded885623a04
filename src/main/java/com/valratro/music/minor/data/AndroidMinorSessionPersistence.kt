/*
 * Stores the minor session state in private SharedPreferences as six separate keys: a generation
 * counter, a tombstone flag, the pending operation's enum name, and three Base64 envelope strings.
 * write checks the combination of tombstone, pending operation and envelopes present against a
 * fixed set of rules, throwing IllegalArgumentException before any edit begins. It then rewrites
 * all six keys in one editor and commits synchronously. read returns null only when none of the
 * six keys exists, and it reports an unparseable pending-operation name as a tombstoned state with
 * generation -1 and no envelopes.
 */
package com.valratro.music.minor.data

import android.content.Context

class AndroidMinorSessionPersistence(
    context: Context
) : MinorSessionPersistence {
    private val preferences = context.applicationContext.getSharedPreferences(
        "minor_session_secure",
        Context.MODE_PRIVATE
    )

    override fun read(): PersistedMinorSessionState? {
        // Null means none of the six keys exists; if any one key exists, the missing ones fall
        // back to the defaults below (generation -1, tombstone false, null strings).
        if (!preferences.contains(GENERATION_KEY) &&
            !preferences.contains(TOMBSTONE_KEY) &&
            !preferences.contains(ENVELOPE_KEY) &&
            !preferences.contains(PENDING_OPERATION_KEY) &&
            !preferences.contains(REPLACEMENT_ENVELOPE_KEY) &&
            !preferences.contains(BOOTSTRAP_ENVELOPE_KEY)
        ) {
            return null
        }

        val pendingName = preferences.getString(PENDING_OPERATION_KEY, null)
        val pendingOperation = pendingName?.let {
            // valueOf throws for a name not in the enum; that case returns early from read with
            // tombstone true and generation -1, ignoring every other stored key.
            runCatching { PendingMinorSessionOperation.valueOf(it) }.getOrElse {
                return PersistedMinorSessionState(
                    generation = -1L,
                    tombstone = true,
                    envelopeBase64 = null
                )
            }
        }

        return PersistedMinorSessionState(
            generation = preferences.getLong(GENERATION_KEY, -1L),
            tombstone = preferences.getBoolean(TOMBSTONE_KEY, false),
            envelopeBase64 = preferences.getString(ENVELOPE_KEY, null),
            pendingOperation = pendingOperation,
            replacementEnvelopeBase64 = preferences.getString(REPLACEMENT_ENVELOPE_KEY, null),
            bootstrapEnvelopeBase64 = preferences.getString(BOOTSTRAP_ENVELOPE_KEY, null)
        )
    }

    override fun write(state: PersistedMinorSessionState): Boolean {
        // Negative generations are refused, so a stored generation never collides with the -1 that
        // read returns when the key is absent or the pending name is unreadable.
        require(state.generation >= 0L)
        val pending = state.pendingOperation
        val hasAuthEnvelope = state.envelopeBase64 != null
        val hasBootstrapEnvelope = state.bootstrapEnvelopeBase64 != null
        // The auth and bootstrap envelopes may both be present only while AGE_SWITCH_BOOTSTRAP is
        // pending.
        require(!hasAuthEnvelope || !hasBootstrapEnvelope ||
            pending == PendingMinorSessionOperation.AGE_SWITCH_BOOTSTRAP)
        // tombstone must be true exactly when neither the auth nor the bootstrap envelope is held;
        // a replacement envelope alone does not count.
        require(state.tombstone == (!hasAuthEnvelope && !hasBootstrapEnvelope))
        val hasReplacement = state.replacementEnvelopeBase64 != null
        // A replacement envelope is allowed only with one of three revoke operations, and the next
        // check requires it for two of them, so SETUP_REVOKE may go either way.
        require(!hasReplacement || pending in setOf(
            PendingMinorSessionOperation.AGE_SWITCH_REVOKE,
            PendingMinorSessionOperation.UNADOPTED_REPLACEMENT_REVOKE,
            PendingMinorSessionOperation.SETUP_REVOKE
        ))
        require(pending !in setOf(
            PendingMinorSessionOperation.AGE_SWITCH_REVOKE,
            PendingMinorSessionOperation.UNADOPTED_REPLACEMENT_REVOKE
        ) || hasReplacement)
        val cleanupPending = setOf(
            PendingMinorSessionOperation.SETUP_LOCAL_CLEANUP,
            PendingMinorSessionOperation.EXIT_LOCAL_CLEANUP,
            PendingMinorSessionOperation.EXIT_SETTINGS_CLEANUP
        )
        // The three cleanup operations may appear only on a tombstoned state, and a tombstoned
        // state may carry either no pending operation or one of them.
        require(!state.tombstone || pending == null || pending in cleanupPending)
        require(state.tombstone || pending !in cleanupPending)
        // The bootstrap envelope is present exactly when one of the two bootstrap operations is
        // pending; for example, SETUP_BOOTSTRAP with a bootstrap envelope and no auth envelope
        // passes, while adding an auth envelope fails the next check.
        require((pending in setOf(
            PendingMinorSessionOperation.SETUP_BOOTSTRAP,
            PendingMinorSessionOperation.AGE_SWITCH_BOOTSTRAP
        )) == hasBootstrapEnvelope)
        require(pending != PendingMinorSessionOperation.SETUP_BOOTSTRAP || !hasAuthEnvelope)
        require(pending != PendingMinorSessionOperation.AGE_SWITCH_BOOTSTRAP || hasAuthEnvelope)
        // Each envelope present must be 1 to MAX_ENCODED_CHARS characters long; its Base64 content
        // is not decoded here.
        state.envelopeBase64?.requireEncodedRange()
        state.replacementEnvelopeBase64?.requireEncodedRange()
        state.bootstrapEnvelopeBase64?.requireEncodedRange()
        // All six keys go into one editor, and null fields are removed so no stale value from an
        // earlier write survives.
        val editor = preferences.edit()
            .putLong(GENERATION_KEY, state.generation)
            .putBoolean(TOMBSTONE_KEY, state.tombstone)
        if (state.envelopeBase64 == null) {
            editor.remove(ENVELOPE_KEY)
        } else {
            editor.putString(ENVELOPE_KEY, state.envelopeBase64)
        }
        if (pending == null) {
            editor.remove(PENDING_OPERATION_KEY)
        } else {
            editor.putString(PENDING_OPERATION_KEY, pending.name)
        }
        if (state.replacementEnvelopeBase64 == null) {
            editor.remove(REPLACEMENT_ENVELOPE_KEY)
        } else {
            editor.putString(REPLACEMENT_ENVELOPE_KEY, state.replacementEnvelopeBase64)
        }
        if (state.bootstrapEnvelopeBase64 == null) {
            editor.remove(BOOTSTRAP_ENVELOPE_KEY)
        } else {
            editor.putString(BOOTSTRAP_ENVELOPE_KEY, state.bootstrapEnvelopeBase64)
        }
        // commit writes synchronously and returns false if the write to storage failed, and that
        // result is passed on to the caller.
        return editor.commit()
    }

    private fun String.requireEncodedRange() {
        require(isNotEmpty())
        require(length <= MAX_ENCODED_CHARS)
    }

    private companion object {
        const val GENERATION_KEY = "minor_session_generation_v1"
        const val TOMBSTONE_KEY = "minor_session_tombstone_v1"
        const val ENVELOPE_KEY = "minor_session_envelope_v1"
        const val PENDING_OPERATION_KEY = "minor_session_pending_operation_v1"
        const val REPLACEMENT_ENVELOPE_KEY = "minor_session_replacement_envelope_v1"
        const val BOOTSTRAP_ENVELOPE_KEY = "minor_session_bootstrap_envelope_v1"
        const val MAX_ENCODED_CHARS = 5_616
    }
}
