/*
 * Holds the user's favorite songs and albums as state flows for a screen to observe, and loads
 * them with executeHttp through MusicApiService. collectionList fetches the favorites, and
 * favorite sends a favorite request and then reloads the list through collectionList. isLoading is
 * set true when each call starts and false when it ends.
 */
package com.valratro.music.modules.collection

import androidx.lifecycle.ViewModel
import com.valratro.music.bean.album.AlbumModel
import com.valratro.music.bean.classify.MusicModel
import com.valratro.music.net.MusicApiService
import com.valratro.music.net.executeHttp
import com.valratro.music.params.FavoriteBody
import com.valratro.music.utils.dealResponse
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow

@HiltViewModel
class CollectionViewModel @Inject constructor() : ViewModel() {

    /**
     * Field-injected, so it must be set before any suspend function here runs.
     */
    @Inject
    lateinit var apiService: MusicApiService

    val collections = MutableStateFlow<List<MusicModel>>(emptyList())
    val albums = MutableStateFlow<List<AlbumModel>>(emptyList())
    val showAllSongList = MutableStateFlow(false)
    /**
     * Starts true, so observers see a loading state before the first fetch.
     */
    val isLoading = MutableStateFlow(true)

    suspend fun collectionList() {
        isLoading.value = true
        val response = executeHttp {
            apiService.favoriteList()
        }
        response.dealResponse { wrapper ->
            wrapper.musics.forEach { it.isFavorite = true }
            // Each song is flagged before the list is published, so collectors never see unflagged
            // favorites.
            collections.value = wrapper.musics
            albums.value = wrapper.albums
        }
        isLoading.value = false
    }

    suspend fun favorite(musicId: String, isFavorite: Boolean = false) {
        isLoading.value = true
        val response = executeHttp {
            apiService.favorite(FavoriteBody(musicId))
        }
        response.dealResponse {
            collectionList()
        }
        isLoading.value = false
    }

    suspend fun favoriteWithoutAction(musicId: String, userId: String) {
        isLoading.value = true
        // The response is not inspected and the collection list is not reloaded
        executeHttp {
            apiService.favorite(FavoriteBody(musicId))
        }
        isLoading.value = false
    }
}
