/*
 * Flips one song's favorite state through the collection view model, then reloads the detail of
 * the song list with songListId.
 */
package com.valratro.music.modules.songlist

import com.valratro.music.bean.classify.MusicModel
import com.valratro.music.modules.collection.CollectionViewModel

internal suspend fun toggleFavoriteAndReloadSongList(
    viewModelCollection: CollectionViewModel,
    musicModel: MusicModel,
    viewModelSongList: SongListViewModel,
    songListId: String
) {
    viewModelCollection.favorite(
        musicModel.id,
        !musicModel.isFavorite
    )
    viewModelSongList.getSongListDetail(songListId)
}
