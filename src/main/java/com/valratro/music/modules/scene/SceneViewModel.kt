/*
 * Fetches scenes and one scene's music from MusicApiService and exposes them as state flows with a
 * shared loading flag; both fetchers suspend, so callers run them in a coroutine.
 */
package com.valratro.music.modules.scene

import androidx.lifecycle.ViewModel
import com.valratro.music.bean.classify.MusicModel
import com.valratro.music.bean.scene.SceneModel
import com.valratro.music.net.MusicApiService
import com.valratro.music.net.executeHttp
import com.valratro.music.utils.dealResponse
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow

@HiltViewModel
class SceneViewModel @Inject constructor() : ViewModel() {

    /**
     * Hilt fills this field after construction, so it must not be used inside the constructor.
     */
    @Inject
    lateinit var apiService: MusicApiService

    val sceneList: MutableStateFlow<List<SceneModel>> =
        MutableStateFlow(emptyList())
    /**
     * Starts true so observers show loading before the first fetch finishes.
     */
    val isLoading = MutableStateFlow(true)
    val musicList = MutableStateFlow<List<MusicModel>>(emptyList())

    suspend fun getSceneList() {
        isLoading.value = true

        executeHttp {
            apiService.getSceneList()
        }.dealResponse {
            sceneList.value = it.items
        }
        isLoading.value = false
    }

    suspend fun getSceneMusicList(id: String) {
        isLoading.value = true

        executeHttp {
            apiService.getSceneMusicList(id)
        }.dealResponse {
            // A null musics field becomes an empty list, so musicList never holds null.
            musicList.value = it.musics ?: emptyList()
        }
        isLoading.value = false
    }
}
