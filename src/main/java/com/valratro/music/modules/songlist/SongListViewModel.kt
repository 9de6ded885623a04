/*
 * Keeps the user's song lists and one list's detail in state flows for the UI, filled from the
 * music API. Each suspend method sets isLoading, runs its request through executeHttp, hands the
 * result to dealResponse and clears isLoading afterwards. Creating a list or adding songs
 * re-fetches all lists, while removing a song re-fetches only that list's detail.
 */
package com.valratro.music.modules.songlist

import androidx.lifecycle.ViewModel
import com.valratro.music.bean.ListModelWrapper
import com.valratro.music.bean.favorites.SongMenuModel
import com.valratro.music.net.MusicApiService
import com.valratro.music.net.executeHttp
import com.valratro.music.params.AddMusicToSongListBody
import com.valratro.music.params.CreateSongListBody
import com.valratro.music.params.RemoveMusicFromSongListBody
import com.valratro.music.utils.dealResponse
import com.valratro.music.utils.toast
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow

@HiltViewModel
class SongListViewModel @Inject constructor() : ViewModel() {

    /**
     * Injected into a field because the constructor takes no arguments, so it must be set before
     * any method is called.
     */
    @Inject
    lateinit var apiService: MusicApiService

    val songList = MutableStateFlow(listOf<SongMenuModel>())
    /**
     * Stays null until getSongListDetail succeeds for some list.
     */
    val songMenu = MutableStateFlow<SongMenuModel?>(null)
    /**
     * Starts true so the screen shows loading before the first fetch ends.
     */
    val isLoading = MutableStateFlow(true)

    suspend fun createSongList(name: String) {
        isLoading.value = true
        val res = executeHttp {
            apiService.createSongList(CreateSongListBody(name))
        }
        res.dealResponse {
            toast("新建歌单成功")
            getSongList()
        }
        // The nested getSongList call has already cleared the flag on success, so this only
        // matters when the request fails.
        isLoading.value = false
    }

    suspend fun getSongList() {
        isLoading.value = true
        val res = executeHttp {
            apiService.getSongList()
        }
        res.dealResponse<ListModelWrapper<SongMenuModel>> {
            // Replaces the whole list with the wrapper's items instead of merging them.
            songList.value = it.items
        }
        isLoading.value = false
    }

    suspend fun addMusicToSongList(musicIds: List<String>, songListId: String) {
        isLoading.value = true
        val res = executeHttp {
            apiService.addMusicToSongList(
                AddMusicToSongListBody(
                    songListId,
                    musicIds.toMutableList()
                )
            )
        }
        // Only the full lists are refreshed here, so songMenu keeps its old contents.
        res.dealResponse<SongMenuModel> {
            toast("添加歌曲到歌单成功")
            getSongList()
        }
        isLoading.value = false
    }

    suspend fun getSongListDetail(songListId: String) {
        isLoading.value = true
        val res = executeHttp {
            apiService.getSongListDetail(songListId)
        }
        res.dealResponse<SongMenuModel> {
            songMenu.value = it
        }
        isLoading.value = false
    }

    suspend fun removeMusicFromSongList(songListId: String, musicId: String) {
        isLoading.value = true
        val res = executeHttp {
            apiService.removeMusicFromSongList(
                RemoveMusicFromSongListBody(
                    songListId,
                    musicId
                )
            )
        }
        res.dealResponse(
            onSucceedDeal = {
                toast("从歌单移除成功")
                getSongListDetail(songListId)
            }
        )
        isLoading.value = false
    }

}
