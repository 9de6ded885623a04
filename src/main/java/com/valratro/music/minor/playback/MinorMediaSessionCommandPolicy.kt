/*
 * Answers media session permission questions from an identity read fresh on each call, so a change
 * of identity applies from the next command. Any non-adult identity gets only PLAY_PAUSE and STOP
 * and no queue changes. Adults get every command except OTHER. Checks on canonical items go
 * straight to the registry.
 */
package com.valratro.music.minor.playback

import com.valratro.music.minor.network.MinorIdentitySnapshot
import com.valratro.music.minor.network.VersionedMinorIdentity

/**
 * Media session rules by the current identity: anything but an adult identity is restricted to
 * play/pause and stop on reviewed media, and may not change the queue.
 */
class MinorMediaSessionCommandPolicy(
    private val identity: () -> VersionedMinorIdentity,
    private val mediaRegistry: MinorCanonicalMediaRegistry,
) {
    fun isMinorRestricted(): Boolean = identity().identity !is MinorIdentitySnapshot.Adult

    fun allowsPlayerCommand(command: MinorMediaPlayerCommand): Boolean =
        if (isMinorRestricted()) {
            command == MinorMediaPlayerCommand.PLAY_PAUSE || command == MinorMediaPlayerCommand.STOP
        } else {
            command != MinorMediaPlayerCommand.OTHER
        }

    fun validateCanonicalItems(descriptors: List<MinorCanonicalMediaDescriptor>): Boolean =
        mediaRegistry.validateCanonicalItems(descriptors)

    fun allowsQueueMutation(): Boolean = !isMinorRestricted()
}
