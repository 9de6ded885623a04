/*
 * Toggles select-all on a song list and pushes a new copy of that list into the view model's
 * musicList.
 */
package com.valratro.music.modules.songlist

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import com.valratro.music.bean.classify.MusicModel
import com.valratro.music.modules.CommonViewModel

internal suspend fun updateSelectAll(
    musicModelList: SnapshotStateList<MusicModel>,
    vm: CommonViewModel
) {
    val musics = musicModelList
    // Deselect everything when all (or none exist) are selected, otherwise select all
    val isAll = musics.all { it.isSelected }
    val musicList = vm.musicList
    musics.forEach {
        it.isSelected = !isAll
    }
    // A new list built from the edited items replaces musicList.value.
    musicList.value = musics.toMutableStateList()
}
