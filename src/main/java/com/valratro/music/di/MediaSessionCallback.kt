/*
 * Gates every Media3 controller of the session by two tests: whether restricted minor mode is on,
 * and whether the controller is this app's own process. The connect step fixes a reduced command
 * set. Each play command, queue add or set, and resumption request is then checked again against
 * the same trust test and the minor media policy. Outside or restricted callers have queue changes
 * replaced by empty results. In restricted mode, starting playback must pass the command gate,
 * descriptor conversion, canonical validation and the mutation boundary in that order. Trust is
 * recomputed on every call rather than stored.
 */
package com.valratro.music.di

import android.content.Context
import android.os.Process
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import androidx.media3.session.SessionCommands
import androidx.media3.session.SessionResult
import com.valratro.music.minor.playback.MinorMediaSessionCommandPolicy
import com.valratro.music.minor.playback.MinorPlaybackResumeAuthorizer
import com.valratro.music.minor.playback.MinorPlayerMutationBoundary
import com.valratro.music.minor.playback.requiresPlaybackControlFailure
import com.valratro.music.minor.usage.MinorEnforcementCoordinator
import com.valratro.music.minor.usage.MinorPlaybackCommandGate
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

class MediaSessionCallback(
    private val context: Context,
    private val minorMediaPolicy: MinorMediaSessionCommandPolicy,
    private val player: ExoPlayer,
    private val minorPlaybackCommandGate: MinorPlaybackCommandGate,
    private val minorPlayerMutationBoundary: MinorPlayerMutationBoundary,
    private val resumeAuthorizer: MinorPlaybackResumeAuthorizer,
    private val minorEnforcement: MinorEnforcementCoordinator,
) : MediaSession.Callback {
    override fun onConnect(
        session: MediaSession,
        controller: MediaSession.ControllerInfo,
    ): MediaSession.ConnectionResult {
        // Both the package name and the uid must equal this process's own; either mismatch treats
        // the controller as outside.
        val trustedSelf =
            controller.packageName == context.packageName &&
                controller.uid == Process.myUid()
        // Restricted mode wins over trust: even the app's own controller gets no custom session
        // commands and only play/pause plus read-only getters.
        if (minorMediaPolicy.isMinorRestricted()) {
            val playerCommands =
                Player.Commands.Builder()
                    .addAll(
                        Player.COMMAND_PLAY_PAUSE,
                        Player.COMMAND_GET_CURRENT_MEDIA_ITEM,
                        Player.COMMAND_GET_TIMELINE,
                        Player.COMMAND_GET_METADATA,
                        Player.COMMAND_GET_METADATA,
                        Player.COMMAND_GET_AUDIO_ATTRIBUTES,
                        Player.COMMAND_GET_VOLUME,
                    )
                    .build()
            return MediaSession.ConnectionResult.accept(
                SessionCommands.EMPTY,
                playerCommands,
            )
        }
        // The app's own controller keeps the full default player commands; any other loses queue
        // editing and item navigation.
        val playerCommands =
            if (trustedSelf) {
                MediaSession.ConnectionResult.DEFAULT_PLAYER_COMMANDS
            } else {
                MediaSession.ConnectionResult.DEFAULT_PLAYER_COMMANDS
                    .buildUpon()
                    .removeAll(
                        Player.COMMAND_SET_MEDIA_ITEM,
                        Player.COMMAND_CHANGE_MEDIA_ITEMS,
                        Player.COMMAND_SET_PLAYLIST_METADATA,
                        Player.COMMAND_SET_PLAYLIST_METADATA,
                        Player.COMMAND_SEEK_TO_MEDIA_ITEM,
                        Player.COMMAND_SEEK_TO_NEXT,
                        Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM,
                        Player.COMMAND_SEEK_TO_PREVIOUS,
                        Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM,
                    )
                    .build()
            }
        return MediaSession.ConnectionResult.accept(
            MediaSession.ConnectionResult.DEFAULT_SESSION_COMMANDS,
            playerCommands,
        )
    }

    /**
     * Checks run in a fixed order: outside queue or transition commands first, then policy, then
     * the already-playing shortcut, then the gate, then restricted start validation. The first
     * failure returns permission denied.
     */
    override fun onPlayerCommandRequest(
        session: MediaSession,
        controller: MediaSession.ControllerInfo,
        playerCommand: Int,
    ): Int {
        val trustedSelf =
            controller.packageName == context.packageName &&
                controller.uid == Process.myUid()
        // An outside controller is refused these commands before the minor policy is even
        // consulted.
        if (!trustedSelf && AppModule.isQueueOrTransitionCommand(playerCommand)) {
            return SessionResult.RESULT_ERROR_PERMISSION_DENIED
        }
        if (!minorMediaPolicy.allowsPlayerCommand(AppModule.toMinorCommand(playerCommand))) {
            return SessionResult.RESULT_ERROR_PERMISSION_DENIED
        }
        // With playWhenReady true, play/pause acts as a pause, so it succeeds here without passing
        // the playback gate.
        if (
            playerCommand == Player.COMMAND_PLAY_PAUSE &&
            player.playWhenReady
        ) {
            return SessionResult.RESULT_SUCCESS
        }
        // From here on, play/pause means starting playback, so each start must pass the gate.
        if (
            playerCommand == Player.COMMAND_PLAY_PAUSE &&
            !minorPlaybackCommandGate.allowPlaybackCommand()
        ) {
            return SessionResult.RESULT_ERROR_PERMISSION_DENIED
        }
        // In restricted mode a start also needs a current item, descriptor conversion and
        // canonical validation; an adult start is checked by the guarded player as it runs (the
        // app's own queue may not be set yet when its play request is checked).
        if (playerCommand == Player.COMMAND_PLAY_PAUSE && minorMediaPolicy.isMinorRestricted()) {
            // A start with no current item is denied, as is one whose item cannot be converted to
            // a descriptor.
            val item = player.currentMediaItem
                ?: return SessionResult.RESULT_ERROR_PERMISSION_DENIED
            val descriptor = AppModule.toMinorDescriptor(item)
                ?: return SessionResult.RESULT_ERROR_PERMISSION_DENIED
            if (!minorMediaPolicy.validateCanonicalItems(listOf(descriptor))) {
                return SessionResult.RESULT_ERROR_PERMISSION_DENIED
            }
            if (
                !minorPlayerMutationBoundary
                    .acceptMediaSessionPlaybackStart(descriptor)
            ) {
                // The request runs asynchronously and does not change this reply, which is always
                // denial. Its callback only escalates to fatal enforcement when the result calls
                // for a playback control failure.
                resumeAuthorizer.request(descriptor) { result ->
                    if (requiresPlaybackControlFailure(result)) {
                        minorEnforcement.onFatalPlaybackControlFailure()
                    }
                }
                return SessionResult.RESULT_ERROR_PERMISSION_DENIED
            }
        }
        return SessionResult.RESULT_SUCCESS
    }

    /**
     * Only the app's own controller, and only while the policy allows queue mutation, gets its
     * items through. Every other call adds nothing. For example, three items from an outside
     * controller produce an empty list.
     */
    override fun onAddMediaItems(
        session: MediaSession,
        controller: MediaSession.ControllerInfo,
        mediaItems: List<MediaItem>,
    ): ListenableFuture<List<MediaItem>> {
        val trustedSelf =
            controller.packageName == context.packageName &&
                controller.uid == Process.myUid()
        if (trustedSelf && minorMediaPolicy.allowsQueueMutation()) {
            return Futures.immediateFuture(mediaItems)
        }
        // Items that cannot be converted are silently dropped by mapNotNull before validation.
        val descriptors = mediaItems.mapNotNull { AppModule.toMinorDescriptor(it) }
        // Validation is still called, but whatever it returns, the reply below is an empty list.
        minorMediaPolicy.validateCanonicalItems(descriptors)
        return Futures.immediateFuture(emptyList())
    }

    /**
     * Follows the same rule as adding items: only a trusted controller with queue mutation allowed
     * keeps its list, start index and position.
     */
    override fun onSetMediaItems(
        session: MediaSession,
        controller: MediaSession.ControllerInfo,
        mediaItems: List<MediaItem>,
        startIndex: Int,
        startPositionMs: Long,
    ): ListenableFuture<MediaSession.MediaItemsWithStartPosition> {
        val trustedSelf =
            controller.packageName == context.packageName &&
                controller.uid == Process.myUid()
        if (trustedSelf && minorMediaPolicy.allowsQueueMutation()) {
            return Futures.immediateFuture(
                MediaSession.MediaItemsWithStartPosition(
                    mediaItems,
                    startIndex,
                    startPositionMs,
                ),
            )
        }
        val descriptors = mediaItems.mapNotNull { AppModule.toMinorDescriptor(it) }
        minorMediaPolicy.validateCanonicalItems(descriptors)
        // A refused set yields an empty queue at index 0 with C.TIME_UNSET, so no item and no
        // start position are applied.
        return Futures.immediateFuture(
            MediaSession.MediaItemsWithStartPosition(
                emptyList(),
                0,
                C.TIME_UNSET,
            ),
        )
    }

    /**
     * Only the app's own controller outside restricted mode falls through to Media3's default
     * resumption. Every other caller resumes with an empty queue.
     */
    override fun onPlaybackResumption(
        session: MediaSession,
        controller: MediaSession.ControllerInfo,
    ): ListenableFuture<MediaSession.MediaItemsWithStartPosition> {
        val trustedSelf =
            controller.packageName == context.packageName &&
                controller.uid == Process.myUid()
        if (!trustedSelf || minorMediaPolicy.isMinorRestricted()) {
            return Futures.immediateFuture(
                MediaSession.MediaItemsWithStartPosition(
                    emptyList(),
                    0,
                    C.TIME_UNSET,
                ),
            )
        }
        return super.onPlaybackResumption(session, controller)
    }
}
