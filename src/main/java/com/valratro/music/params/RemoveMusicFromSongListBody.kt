/*
 * Data class pairing one song list id with a single music id.
 */
package com.valratro.music.params

data class RemoveMusicFromSongListBody(
    val songListId: String,
    val musicId: String
)
