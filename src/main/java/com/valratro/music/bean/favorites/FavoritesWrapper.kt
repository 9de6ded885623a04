/*
 * Holds one favorites record: a music list and an album list under a shared id.
 */
package com.valratro.music.bean.favorites

import com.valratro.music.bean.album.AlbumModel
import com.valratro.music.bean.classify.MusicModel

data class FavoritesWrapper(
    val musics: List<MusicModel>,
    val albums: List<AlbumModel>,
    val id: String
)
