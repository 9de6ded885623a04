package com.valratro.music.mediaplayer.notification

import android.content.Context
import androidx.media3.exoplayer.ExoPlayer
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * The media notification of the player; MusicService, a MediaSessionService, posts and updates it
 * itself, so nothing here adds to it.
 */
class MusicNotificationManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val exoPlayer: ExoPlayer,
)
