/*
 * Runs the media session service and checks each playback start of the session's player against
 * the minor coordinators. A listener added in onCreate reports playing state and calls
 * guardPlaybackAttempt when play is requested or the item changes during play. Items with no
 * descriptor or outside the canonical registry make the injected ExoPlayer stop and empty its
 * queue. Other items are marked started or sent to the resume authorizer. Shutdown cancels pending
 * authorization and reports playback stopped.
 */
package com.valratro.music.mediaplayer.service

import android.content.Intent
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import com.valratro.music.minor.playback.MinorCanonicalMediaDescriptor
import com.valratro.music.minor.playback.MinorCanonicalMediaRegistry
import com.valratro.music.minor.playback.MinorPlaybackEligibilityCoordinator
import com.valratro.music.minor.playback.MinorPlaybackResumeAuthorizer
import com.valratro.music.minor.playback.MinorPlayerMutationBoundary
import com.valratro.music.minor.playback.requiresPlaybackControlFailure
import com.valratro.music.minor.usage.MinorEnforcementCoordinator
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class MusicService : Hilt_MusicService() {
    @Inject
    lateinit var rawPlayer: ExoPlayer
    
    @Inject
    lateinit var mediaSession: MediaSession

    @Inject
    lateinit var minorEnforcement: MinorEnforcementCoordinator

    @Inject
    lateinit var minorEligibility: MinorPlaybackEligibilityCoordinator

    @Inject
    lateinit var minorPlayerMutationBoundary: MinorPlayerMutationBoundary

    @Inject
    lateinit var minorResumeAuthorizer: MinorPlaybackResumeAuthorizer

    @Inject
    lateinit var minorMediaRegistry: MinorCanonicalMediaRegistry

    private val minorPlaybackListener = object : Player.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            minorEnforcement.onPlaybackChanged(isPlaying)
            // isPlaying also turns false while buffering with playWhenReady still true, so stop is
            // reported only once play is no longer requested.
            if (!isPlaying && !mediaSession.player.playWhenReady) {
                minorEligibility.onPlaybackStopped()
            }
        }

        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            // Only a request to play is checked, and pausing passes through.
            if (playWhenReady) guardPlaybackAttempt()
        }

        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            // Covers auto-advance and moves to another item during play. A null item gives a null
            // descriptor and so takes the teardown branch.
            if (mediaSession.player.playWhenReady) {
                guardPlaybackAttempt(mediaItem?.toMinorDescriptor())
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        minorEnforcement.onServiceCreated()
        mediaSession.player.addListener(minorPlaybackListener)
        // The listener sees only later changes, so the current state is reported once here.
        minorEnforcement.onPlaybackChanged(mediaSession.player.isPlaying)
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession {
        minorEnforcement.runIfPlaybackAllowed { }
        return mediaSession
    }

    private fun guardPlaybackAttempt(
        descriptor: MinorCanonicalMediaDescriptor? =
            mediaSession.player.currentMediaItem?.toMinorDescriptor()
    ) {
        if (descriptor == null || !minorMediaRegistry.isCanonical(descriptor)) {
            // Pending playback is dropped before the player halts, and the queue is cleared so a
            // later play request has nothing to resume.
            minorEligibility.invalidatePendingPlayback()
            rawPlayer.playWhenReady = false
            rawPlayer.pause()
            rawPlayer.stop()
            rawPlayer.clearMediaItems()
            return
        }
        // When a session start was already recorded for this descriptor, onPlaybackAttempt is not
        // called.
        if (minorPlayerMutationBoundary.consumeObservedMediaSessionStart(descriptor) ||
            minorEligibility.onPlaybackAttempt(descriptor)
        ) {
            minorEligibility.onPlaybackStarted(descriptor.mediaId)
            return
        }
        // Playback is not paused here. Only a result flagged by requiresPlaybackControlFailure
        // escalates to the fatal handler.
        minorResumeAuthorizer.request(descriptor) { result ->
            if (requiresPlaybackControlFailure(result))
                minorEnforcement.onFatalPlaybackControlFailure()
        }
    }

    private fun MediaItem.toMinorDescriptor(): MinorCanonicalMediaDescriptor? {
        // A missing URI, title or artwork becomes an empty string, and a null from create is
        // treated by the guard as not canonical.
        return MinorCanonicalMediaDescriptor.create(
            mediaId = mediaId,
            mediaUri = localConfiguration?.uri?.toString().orEmpty(),
            title = mediaMetadata.title?.toString().orEmpty(),
            artworkUri = mediaMetadata.artworkUri?.toString().orEmpty()
        )
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        minorResumeAuthorizer.cancelPending()
        minorEnforcement.onPlaybackChanged(false)
        minorEligibility.onPlaybackStopped()
        pauseAllPlayersAndStopSelf()
    }

    override fun onDestroy() {
        minorResumeAuthorizer.cancelPending()
        minorEnforcement.onPlaybackChanged(false)
        minorEligibility.onPlaybackStopped()
        // Removing the listener first keeps teardown events from running guardPlaybackAttempt.
        mediaSession.player.removeListener(minorPlaybackListener)
        try {
            if (rawPlayer.playbackState != Player.STATE_IDLE) rawPlayer.seekTo(0L)
            rawPlayer.playWhenReady = false
            rawPlayer.stop()
            rawPlayer.clearMediaItems()
        } finally {
            // Nested finally blocks release the session even if releasing the player throws.
            try {
                rawPlayer.release()
            } finally {
                mediaSession.release()
            }
        }
        super.onDestroy()
    }
}
