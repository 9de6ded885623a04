/*
 * Calls favorite with the model's id and false, then reloads the song list.
 */
package com.valratro.music.modules.collection

import com.valratro.music.bean.classify.MusicModel
import com.valratro.music.modules.songlist.SongListViewModel

suspend fun favoriteAndReload(
    viewModel: CollectionViewModel,
    collectionModel: MusicModel,
    viewModelSongList: SongListViewModel
) {
    viewModel.favorite(collectionModel.id, false)
    // Runs only after favorite returns.
    viewModelSongList.getSongList()
}
