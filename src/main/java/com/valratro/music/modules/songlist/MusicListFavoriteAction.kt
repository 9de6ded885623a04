/*
 * Flips one song's favorite state through the collection view model, then reloads the list of the
 * given type through getInitData so the new state appears.
 */
package com.valratro.music.modules.songlist

import com.valratro.music.bean.classify.MusicModel
import com.valratro.music.modules.collection.CollectionViewModel
import com.valratro.music.modules.home.HomeViewModel

internal suspend fun toggleFavoriteAndReloadMusicList(
    viewModelCollection: CollectionViewModel,
    musicModel: MusicModel,
    musicListType: MusicListType,
    vmHome: HomeViewModel
) {
    // The new value is computed from the isFavorite flag held in musicModel.
    viewModelCollection.favorite(
        musicModel.id,
        !musicModel.isFavorite
    )
    getInitData(musicListType, vmHome)
}
