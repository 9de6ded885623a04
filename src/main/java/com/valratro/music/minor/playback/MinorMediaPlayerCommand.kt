/*
 * The commands the session policy checks. Restricted identities may use only PLAY_PAUSE and STOP,
 * and OTHER is refused for everyone.
 */
package com.valratro.music.minor.playback

/** The Player commands a media session controller may ask for, grouped as the policy treats them. */
enum class MinorMediaPlayerCommand {
    SET_MEDIA_ITEM,
    CHANGE_MEDIA_ITEMS,
    SET_SHUFFLE_MODE,
    SET_REPEAT_MODE,
    SEEK_TO_MEDIA_ITEM,
    SEEK_TO_NEXT,
    SEEK_TO_PREVIOUS,
    SEEK_IN_CURRENT_ITEM,
    STOP,
    PREPARE,
    PLAY_PAUSE,
    OTHER,
}
