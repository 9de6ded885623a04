package com.valratro.music.modules.collection

import com.valratro.music.modules.songlist.SongListViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun initCollectionData(
    scope: CoroutineScope,
    viewModelSongList: SongListViewModel,
    viewModel: CollectionViewModel
) {
    // The song list loads on the IO dispatcher, while both favorite lists use the scope's own
    // dispatcher. All three loads start concurrently.
    scope.launch(Dispatchers.IO) { viewModelSongList.getSongList() }
    scope.launch { viewModel.getFavoriteAlbumList() }
    scope.launch { viewModel.getFavoriteArtistList() }
}
