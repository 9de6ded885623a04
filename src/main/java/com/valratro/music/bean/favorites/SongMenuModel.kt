/*
 * Named song menu whose musics is a Compose SnapshotStateList, so adding or removing tracks
 * triggers recomposition.
 */
package com.valratro.music.bean.favorites

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.valratro.music.bean.classify.MusicModel

data class SongMenuModel(
    val id: String,
    val musics: SnapshotStateList<MusicModel>,
    val name: String
)
