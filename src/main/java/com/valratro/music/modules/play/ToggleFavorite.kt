/*
 * Toggles the favourite state of one track in a list, telling the collection view model first and
 * then flipping the item's own flag.
 */
package com.valratro.music.modules.play

import androidx.compose.runtime.snapshots.SnapshotStateList

import com.valratro.music.bean.classify.MusicModel
import com.valratro.music.modules.collection.CollectionViewModel

suspend fun toggleFavorite(
    model: CollectionViewModel, musicModelList: SnapshotStateList<MusicModel>, currentPosition: Int
) {
    model.favorite(
        musicModelList[currentPosition].id, !musicModelList[currentPosition].isFavorite
    )
    // This is reached only after favorite returns, so if that call throws, the item's flag stays
    // unchanged.
    musicModelList[currentPosition].isFavorite = !musicModelList[currentPosition].isFavorite
}
