/*
 * Carries out the minor-mode setup steps and their rollback against the view model's repositories,
 * API and stores. Three view model fields tie the steps together. beginBootstrap stores the
 * capture that createSession sends, createSession marks a request as attempted and keeps the
 * created snapshot, and enable clears all three once the session is in use. rollback uses those
 * fields to re-arm the revoke, clean up the incomplete setup and retry the revoke. beginBootstrap
 * must succeed before createSession.
 */
package com.valratro.music.minor.ui

import android.os.SystemClock
import com.valratro.music.minor.data.PendingMinorSessionOperation
import com.valratro.music.minor.data.PendingRevokeResult
import com.valratro.music.minor.model.MinorAgeBand
import com.valratro.music.minor.model.MinorSettings
import com.valratro.music.minor.data.MinorSession
import java.time.Instant

/** The setup steps of [MinorModeSetupTransaction], run against the view model's stores. */
internal fun setupTransactionOperations(model: MinorModeViewModel): MinorModeSetupOperations =
    SetupTransactionOperations(model)

internal class SetupTransactionOperations(
    private val model: MinorModeViewModel,
) : MinorModeSetupOperations {
    override suspend fun isolateAdultPlaybackAndIdentity() {
        model.isolatePlaybackAndCache()
    }

    override suspend fun beginBootstrap(ageBand: MinorAgeBand) {
        // A null capture from the repository means setup cannot begin in the current state, so the
        // step fails with an exception.
        model.setupBootstrapCapture = model.modeRepository.beginBootstrap(ageBand)
        if (model.setupBootstrapCapture == null) {
            throw IllegalStateException("当前状态不能开启未成年人模式")
        }
    }

    override suspend fun createSession(ageBand: MinorAgeBand): MinorSession {
        // Without a capture from beginBootstrap there is no request to send.
        val capture = model.setupBootstrapCapture
            ?: throw IllegalStateException("Required value was null.")
        // Set before the call so rollback knows a request may have reached the server even if it
        // threw.
        model.setupRequestAttempted = true
        val response = model.api.createSession(capture, capture.request)
        // Rejects a response whose age band differs from the one requested.
        val snapshot = response.toSnapshotOrNull(
            ageBandWire = ageBand.wireValue,
            trustedNow = Instant.now(),
        ) ?: throw IllegalStateException("服务端会话无效")
        model.createdSetupSnapshot = snapshot
        // Persists a pending revoke before returning, so a crash after this point still leaves a
        // record of the server session.
        if (
            model.sessionStore.beginPendingBootstrapRevoke(
                snapshot = snapshot,
                observedAtElapsedRealtimeMillis = SystemClock.elapsedRealtime(),
            ) == null
        ) {
            throw IllegalStateException("无法持久化保护会话")
        }
        // Only the token, expiry, server time and policy version of the snapshot go into the
        // session that enable receives.
        return MinorSession(
            token = snapshot.token,
            expiresAt = snapshot.expiresAt,
            serverTime = snapshot.serverTime,
            policyVersion = snapshot.policyVersion,
        )
    }

    override suspend fun setPin(pin: CharArray) {
        model.pinStore.setPin(pin)
    }

    override suspend fun enable(ageBand: MinorAgeBand, session: MinorSession) {
        model.modeRepository.enable(
            settings = MinorSettings(
                enabled = true,
                ageBand = ageBand,
                dailyLimitMinutes = ageBand.defaultDailyMinutes,
            ),
            session = session,
        )
        // Clearing these after enable stops a later rollback from revoking the session now in use.
        model.createdSetupSnapshot = null
        model.setupBootstrapCapture = null
        model.setupRequestAttempted = false
    }

    override suspend fun rollback() {
        // Re-arm the pending revoke for a session created before setup failed
        model.createdSetupSnapshot?.let {
            // The result is ignored here; whether a setup revoke is pending is checked further
            // down.
            model.sessionStore.beginPendingBootstrapRevoke(it, SystemClock.elapsedRealtime())
        }
        // Runs after the revoke is re-armed so cleanup sees the pending operation.
        model.modeRepository.rollbackIncompleteSetup(model.setupRequestAttempted)
        // Without a pending setup revoke there is nothing to retry; only the setup fields are
        // reset.
        if (model.sessionStore.pendingOperation() != PendingMinorSessionOperation.SETUP_REVOKE) {
            model.createdSetupSnapshot = null
            model.setupBootstrapCapture = null
            model.setupRequestAttempted = false
            return
        }
        val revoke = model.sessionRepository.retryPendingRevoke()
        // A revoke can require finishing the exit cleanup as well.
        if (revoke == PendingRevokeResult.ExitCleanupRequired) {
            model.modeRepository.completeExitAfterRevoke()
        }
        // The fields are reset whatever the revoke result, so a second rollback does not re-arm
        // this session.
        model.createdSetupSnapshot = null
        model.setupBootstrapCapture = null
        model.setupRequestAttempted = false
    }
}
