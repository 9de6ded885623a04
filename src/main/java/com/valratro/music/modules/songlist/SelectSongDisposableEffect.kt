/*
 * Serves as a Compose disposable effect result that sets isSelected to false on every song in the
 * list when the effect is disposed.
 */
package com.valratro.music.modules.songlist

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.valratro.music.bean.classify.MusicModel

class SelectSongDisposableEffect(
    private val musicModelList: SnapshotStateList<MusicModel>
) : DisposableEffectResult {
    override fun dispose() {
        musicModelList.forEach {
            it.isSelected = false
        }
    }
}
