/*
 * Adds the selected songs to one song list through the view model, then clears every selection and
 * closes the dialog via onDismiss.
 */
package com.valratro.music.modules.songlist

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.valratro.music.bean.classify.MusicModel
import com.valratro.music.bean.favorites.SongMenuModel

internal suspend fun addMusicToSongList(
    viewModel: SongListViewModel,
    musicModelList: SnapshotStateList<MusicModel>,
    songListModel: SongMenuModel,
    onDismiss: () -> Unit
) {
    // Ids keep list order; if nothing is selected, addMusicToSongList still runs with an empty
    // list.
    val musicIdList = musicModelList
        .filter { it.isSelected }
        .map { it.id }
    viewModel.addMusicToSongList(
        musicIdList,
        songListModel.id
    )
    // Clear the selection once the songs have been added
    musicModelList.forEachIndexed { index, musicModel ->
        musicModelList[index] = musicModel.copy(isSelected = false)
    }
    onDismiss()
}
