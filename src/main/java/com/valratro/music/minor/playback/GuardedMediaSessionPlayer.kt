/*
 * Wraps a Media3 player so that queue edits, seeks, preparation, repeat, shuffle, speed, volume,
 * video surfaces and audio attributes are handed to the boundary as lambdas. The wrapped player is
 * touched only if the boundary runs that lambda. Starting playback goes a separate way: the
 * current media item is mapped to a descriptor, and the start is passed to the boundary's
 * media-session start path. Pause, stop, release and setPlayWhenReady(false) reach the wrapped
 * player directly, so halting playback never waits on the boundary. Player calls not overridden
 * here are forwarded unchanged by ForwardingPlayer.
 */
package com.valratro.music.minor.playback

import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.TextureView
import androidx.media3.common.AudioAttributes
import androidx.media3.common.ForwardingPlayer
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.util.UnstableApi

/**
 * descriptorOf decides whether a start can be attempted at all: when it returns null for the
 * current item, play requests are silently dropped.
 */
@UnstableApi
class GuardedMediaSessionPlayer(
    player: Player,
    private val boundary: MinorPlayerMutationBoundary,
    private val descriptorOf: (MediaItem) -> MinorCanonicalMediaDescriptor?,
) : ForwardingPlayer(player) {
    /**
     * Resolved on each access to the player wrapped by ForwardingPlayer; guarded overrides call
     * through it so they never re-enter their own checks.
     */
    private val delegate: Player
        get() = wrappedPlayer

    /**
     * Every overload that replaces the queue is gated the same way, so no variant of setMediaItems
     * reaches the wrapped player around the boundary.
     */
    override fun setMediaItems(mediaItems: MutableList<MediaItem>) {
        adultOnly { delegate.setMediaItems(mediaItems) }
    }

    override fun setMediaItems(mediaItems: MutableList<MediaItem>, resetPosition: Boolean) {
        adultOnly { delegate.setMediaItems(mediaItems, resetPosition) }
    }

    /**
     * The start index and position are applied only if the boundary runs the action; otherwise the
     * queue and position stay as they were.
     */
    override fun setMediaItems(mediaItems: MutableList<MediaItem>, startIndex: Int, startPositionMs: Long) {
        adultOnly { delegate.setMediaItems(mediaItems, startIndex, startPositionMs) }
    }

    override fun setMediaItem(mediaItem: MediaItem) {
        adultOnly { delegate.setMediaItem(mediaItem) }
    }

    override fun setMediaItem(mediaItem: MediaItem, startPositionMs: Long) {
        adultOnly { delegate.setMediaItem(mediaItem, startPositionMs) }
    }

    override fun setMediaItem(mediaItem: MediaItem, resetPosition: Boolean) {
        adultOnly { delegate.setMediaItem(mediaItem, resetPosition) }
    }

    /**
     * Appending or inserting items is a mutation too, gated like replacement.
     */
    override fun addMediaItem(mediaItem: MediaItem) {
        adultOnly { delegate.addMediaItem(mediaItem) }
    }

    override fun addMediaItem(index: Int, mediaItem: MediaItem) {
        adultOnly { delegate.addMediaItem(index, mediaItem) }
    }

    override fun addMediaItems(mediaItems: MutableList<MediaItem>) {
        adultOnly { delegate.addMediaItems(mediaItems) }
    }

    override fun addMediaItems(index: Int, mediaItems: MutableList<MediaItem>) {
        adultOnly { delegate.addMediaItems(index, mediaItems) }
    }

    /**
     * Reordering is gated as well, so the current item cannot be swapped by moving entries.
     */
    override fun moveMediaItem(currentIndex: Int, newIndex: Int) {
        adultOnly { delegate.moveMediaItem(currentIndex, newIndex) }
    }

    override fun moveMediaItems(fromIndex: Int, toIndex: Int, newIndex: Int) {
        adultOnly { delegate.moveMediaItems(fromIndex, toIndex, newIndex) }
    }

    /**
     * Replacing in place is gated, since it could change the item that a later start resolves.
     */
    override fun replaceMediaItem(index: Int, mediaItem: MediaItem) {
        adultOnly { delegate.replaceMediaItem(index, mediaItem) }
    }

    override fun replaceMediaItems(fromIndex: Int, toIndex: Int, mediaItems: MutableList<MediaItem>) {
        adultOnly { delegate.replaceMediaItems(fromIndex, toIndex, mediaItems) }
    }

    /**
     * Removal is gated even though it only shrinks the queue.
     */
    override fun removeMediaItem(index: Int) {
        adultOnly { delegate.removeMediaItem(index) }
    }

    override fun removeMediaItems(fromIndex: Int, toIndex: Int) {
        adultOnly { delegate.removeMediaItems(fromIndex, toIndex) }
    }

    /**
     * Clearing the queue here is gated, unlike stop and pause, which pass straight through.
     */
    override fun clearMediaItems() {
        adultOnly { delegate.clearMediaItems() }
    }

    /**
     * Playlist metadata edits go through the same boundary as queue edits.
     */
    override fun setPlaylistMetadata(mediaMetadata: MediaMetadata) {
        adultOnly { delegate.setPlaylistMetadata(mediaMetadata) }
    }

    /**
     * Preparing is gated, so a stopped player cannot be readied again around the boundary.
     */
    override fun prepare() {
        adultOnly { delegate.prepare() }
    }

    /**
     * When the wrapped player already has playWhenReady true, the boundary is not consulted again.
     * When it is false, the start goes through startOnly and is committed by setting playWhenReady
     * rather than by calling the wrapped play().
     */
    override fun play() {
        if (delegate.playWhenReady) {
            return
        }
        startOnly { delegate.commitMinorPlaybackStart() }
    }

    /**
     * A false request always passes straight through. A true request follows the same path as
     * play: nothing happens if playback is already requested, otherwise it goes through startOnly.
     */
    override fun setPlayWhenReady(playWhenReady: Boolean) {
        if (!playWhenReady) {
            delegate.playWhenReady = false
            return
        }
        if (delegate.playWhenReady) {
            return
        }
        startOnly { delegate.commitMinorPlaybackStart() }
    }

    /**
     * Pausing is never gated.
     */
    override fun pause() {
        delegate.pause()
    }

    /**
     * Media3's stop leaves playWhenReady unchanged, so clearing it first means a later prepare
     * does not resume playback without passing through startOnly again.
     */
    override fun stop() {
        delegate.playWhenReady = false
        delegate.stop()
    }

    /**
     * Release is passed through ungated.
     */
    override fun release() {
        delegate.release()
    }

    /**
     * Every seek variant is gated, so the position cannot be changed around the boundary.
     */
    override fun seekToDefaultPosition() {
        adultOnly { delegate.seekToDefaultPosition() }
    }

    override fun seekToDefaultPosition(mediaItemIndex: Int) {
        adultOnly { delegate.seekToDefaultPosition(mediaItemIndex) }
    }

    override fun seekTo(positionMs: Long) {
        adultOnly { delegate.seekTo(positionMs) }
    }

    override fun seekTo(mediaItemIndex: Int, positionMs: Long) {
        adultOnly { delegate.seekTo(mediaItemIndex, positionMs) }
    }

    /**
     * Relative seeks by the player's configured increments are gated like absolute ones.
     */
    override fun seekBack() {
        adultOnly { delegate.seekBack() }
    }

    override fun seekForward() {
        adultOnly { delegate.seekForward() }
    }

    /**
     * Item navigation can change the current item, so it is gated together with the other seeks.
     */
    override fun seekToPreviousMediaItem() {
        adultOnly { delegate.seekToPreviousMediaItem() }
    }

    override fun seekToPrevious() {
        adultOnly { delegate.seekToPrevious() }
    }

    override fun seekToNextMediaItem() {
        adultOnly { delegate.seekToNextMediaItem() }
    }

    override fun seekToNext() {
        adultOnly { delegate.seekToNext() }
    }

    /**
     * Repeat and shuffle modes are gated because they alter which item plays next.
     */
    override fun setRepeatMode(repeatMode: Int) {
        adultOnly { delegate.setRepeatMode(repeatMode) }
    }

    override fun setShuffleModeEnabled(shuffleModeEnabled: Boolean) {
        adultOnly { delegate.setShuffleModeEnabled(shuffleModeEnabled) }
    }

    /**
     * Changes to speed and playback parameters are gated.
     */
    override fun setPlaybackParameters(playbackParameters: PlaybackParameters) {
        adultOnly { delegate.setPlaybackParameters(playbackParameters) }
    }

    override fun setPlaybackSpeed(speed: Float) {
        adultOnly { delegate.setPlaybackSpeed(speed) }
    }

    /**
     * Track selection changes are gated.
     */
    override fun setTrackSelectionParameters(parameters: TrackSelectionParameters) {
        adultOnly { delegate.setTrackSelectionParameters(parameters) }
    }

    /**
     * The player's own volume is gated; the device volume overloads below are gated as well.
     */
    override fun setVolume(volume: Float) {
        adultOnly { delegate.setVolume(volume) }
    }

    /**
     * Every clear and set call for video surfaces, holders, views and texture views is gated.
     */
    override fun clearVideoSurface() {
        adultOnly { delegate.clearVideoSurface() }
    }

    override fun clearVideoSurface(surface: Surface?) {
        adultOnly { delegate.clearVideoSurface(surface) }
    }

    override fun setVideoSurface(surface: Surface?) {
        adultOnly { delegate.setVideoSurface(surface) }
    }

    override fun setVideoSurfaceHolder(surfaceHolder: SurfaceHolder?) {
        adultOnly { delegate.setVideoSurfaceHolder(surfaceHolder) }
    }

    override fun clearVideoSurfaceHolder(surfaceHolder: SurfaceHolder?) {
        adultOnly { delegate.clearVideoSurfaceHolder(surfaceHolder) }
    }

    override fun setVideoSurfaceView(surfaceView: SurfaceView?) {
        adultOnly { delegate.setVideoSurfaceView(surfaceView) }
    }

    override fun clearVideoSurfaceView(surfaceView: SurfaceView?) {
        adultOnly { delegate.clearVideoSurfaceView(surfaceView) }
    }

    override fun setVideoTextureView(textureView: TextureView?) {
        adultOnly { delegate.setVideoTextureView(textureView) }
    }

    override fun clearVideoTextureView(textureView: TextureView?) {
        adultOnly { delegate.clearVideoTextureView(textureView) }
    }

    /**
     * Each device volume and mute overload is gated, with and without flags.
     */
    override fun setDeviceVolume(volume: Int) {
        adultOnly { delegate.setDeviceVolume(volume) }
    }

    override fun setDeviceVolume(volume: Int, flags: Int) {
        adultOnly { delegate.setDeviceVolume(volume, flags) }
    }

    override fun increaseDeviceVolume() {
        adultOnly { delegate.increaseDeviceVolume() }
    }

    override fun increaseDeviceVolume(flags: Int) {
        adultOnly { delegate.increaseDeviceVolume(flags) }
    }

    override fun decreaseDeviceVolume() {
        adultOnly { delegate.decreaseDeviceVolume() }
    }

    override fun decreaseDeviceVolume(flags: Int) {
        adultOnly { delegate.decreaseDeviceVolume(flags) }
    }

    override fun setDeviceMuted(muted: Boolean) {
        adultOnly { delegate.setDeviceMuted(muted) }
    }

    override fun setDeviceMuted(muted: Boolean, flags: Int) {
        adultOnly { delegate.setDeviceMuted(muted, flags) }
    }

    /**
     * Audio attributes and audio focus handling are changed only through the boundary.
     */
    override fun setAudioAttributes(audioAttributes: AudioAttributes, handleAudioFocus: Boolean) {
        adultOnly { delegate.setAudioAttributes(audioAttributes, handleAudioFocus) }
    }

    /**
     * The caller gets no result back, so a blocked mutation is indistinguishable from one that
     * ran.
     */
    private fun adultOnly(action: () -> Unit) {
        boundary.runAdultMutation(action)
    }

    /**
     * Each start needs a descriptor. For example, with no current item, or with descriptorOf
     * returning null for it, the method returns and playWhenReady stays false.
     */
    private fun startOnly(action: () -> Unit) {
        val descriptor = delegate.currentMediaItem?.let(descriptorOf) ?: return
        boundary.runMediaSessionPlaybackStart(descriptor, action)
    }
}

/** The start itself, run on the wrapped player once the boundary has let it through. */
private fun Player.commitMinorPlaybackStart() {
    // Called on the wrapped player itself, so setting the property does not loop back into the
    // guarded setPlayWhenReady.
    playWhenReady = true
}
