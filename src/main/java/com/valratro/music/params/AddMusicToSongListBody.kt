/*
 * Data class pairing one song list id with a mutable list of music ids, which can still change
 * after construction.
 */
package com.valratro.music.params

data class AddMusicToSongListBody(
    val songListId: String,
    val musicIds: MutableList<String>
)
