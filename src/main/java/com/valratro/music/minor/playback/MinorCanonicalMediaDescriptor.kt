/*
 * Builds the fixed identity of a playable item and turns it back into a MediaItem. create trims
 * the id, the URL and the artwork, and rejects a blank id, a blank URL or a URL that is not
 * absolute. It then hashes title and artwork into metadataDigest, so descriptor equality covers
 * the metadata as well. In toMediaItem an empty artwork becomes no artwork Uri.
 */
package com.valratro.music.minor.playback

import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import java.net.URI
import java.security.MessageDigest

/**
 * Pins exactly which media may be played: the same id, the same URL and the same title and
 * artwork. Built only through [create], so the descriptor made from a catalogue entry equals the
 * one rebuilt from the MediaItem the player holds.
 */
@ConsistentCopyVisibility
data class MinorCanonicalMediaDescriptor private constructor(
    val mediaId: String,
    val uri: String,
    val title: String,
    val artworkUri: String,
    val metadataDigest: String,
) {
    fun toMediaItem(): MediaItem = MediaItem.Builder()
        .setMediaId(mediaId)
        .setUri(uri)
        .setMediaMetadata(
            MediaMetadata.Builder()
                .setTitle(title)
                .setArtworkUri(artworkUri.takeIf { it.isNotEmpty() }?.let(Uri::parse))
                .build()
        )
        .build()

    companion object {
        /** Null for a blank id or a URL that is not absolute. */
        fun create(
            mediaId: String,
            mediaUri: String,
            title: String,
            artworkUri: String,
        ): MinorCanonicalMediaDescriptor? {
            val id = mediaId.trim()
            val uri = mediaUri.trim()
            if (id.isEmpty() || uri.isEmpty()) return null
            if (runCatching { URI(uri).isAbsolute }.getOrDefault(false).not()) return null
            val artwork = artworkUri.trim()
            // The NUL separator keeps "ab"+"c" apart from "a"+"bc". The title is hashed and stored
            // untrimmed.
            val digest = MessageDigest.getInstance("SHA-256")
                .digest("$title\u0000$artwork".toByteArray(Charsets.UTF_8))
                .joinToString("") { "%02x".format(it) }
            return MinorCanonicalMediaDescriptor(id, uri, title, artwork, digest)
        }
    }
}
