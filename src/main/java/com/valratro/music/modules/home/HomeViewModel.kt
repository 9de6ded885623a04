/*
 * Holds the home screen's data as state flows and fills them from the music API: banners,
 * rankings, new songs, scenes, albums and the latest app version. Each suspend loader sets the
 * shared isLoading flag and calls one service method through executeHttp. It then passes
 * dealResponse a lambda that writes the items into its flow, and clears the flag. The version
 * check instead reads the raw body text and stores it as onlineVersion. It then decides whether to
 * raise the upgrade dialog flag, unless dismissUpgradeDialog has run earlier on this instance.
 */
package com.valratro.music.modules.home

import androidx.lifecycle.ViewModel
import com.valratro.music.bean.album.AlbumModel
import com.valratro.music.bean.banner.BannerModel
import com.valratro.music.bean.classify.MusicModel
import com.valratro.music.bean.scene.SceneModel
import com.valratro.music.extensions.compareToVersion
import com.valratro.music.net.executeHttp
import com.valratro.music.net.MusicApiService
import com.valratro.music.utils.dealResponse
import com.valratro.music.utils.toast
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow

@HiltViewModel
class HomeViewModel @Inject constructor() : ViewModel() {
    /**
     * Filled by injection after the constructor runs; as a lateinit property, any loader called
     * before that throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var apiService: MusicApiService

    // 轮播图列表
    val banners = MutableStateFlow<List<BannerModel>>(emptyList())

    // 榜单推荐
    val rankings = MutableStateFlow<List<MusicModel>>(emptyList())

    // 新歌速递
    val newMusics = MutableStateFlow<List<MusicModel>>(emptyList())

    // 场景分类
    val sceneList = MutableStateFlow<List<SceneModel>>(emptyList())

    // 专辑推荐
    val albumList = MutableStateFlow<List<AlbumModel>>(emptyList())

    // 加载状态
    val isLoading = MutableStateFlow(false)

    // 需要升级提示对话框 (once dismissed, it stays away)
    val needShowUpgradeDialog = MutableStateFlow(false)
    /**
     * Kept only in memory for this ViewModel instance, and nothing in this class sets it back to
     * false.
     */
    private var upgradeDialogDismissed = false

    fun dismissUpgradeDialog() {
        upgradeDialogDismissed = true
        needShowUpgradeDialog.value = false
    }

    // 线上版本
    val onlineVersion = MutableStateFlow("0.0.0")

    // 获取轮播图列表
    suspend fun banner() {
        // One flag is shared by all six loaders, so its value reflects whichever loader wrote it
        // last.
        isLoading.value = true
        val result = executeHttp { apiService.banner() }
        result.dealResponse { execute -> banners.value = execute.items }
        isLoading.value = false
    }

    // 榜单推荐
    suspend fun byRankings(pageSize: Int = 9999) {
        isLoading.value = true
        val result = executeHttp { apiService.byRankings(pageSize = pageSize) }
        result.dealResponse { execute -> rankings.value = execute.items }
        isLoading.value = false
    }

    // 新歌速递
    suspend fun getNewMusicList(pageSize: Int = 9999) {
        isLoading.value = true
        val result = executeHttp { apiService.getNewMusicList(pageSize = pageSize) }
        result.dealResponse { execute -> newMusics.value = execute.items }
        isLoading.value = false
    }

    // 场景分类
    suspend fun getSceneList() {
        isLoading.value = true
        val result = executeHttp { apiService.getSceneList() }
        result.dealResponse { execute -> sceneList.value = execute.items }
        isLoading.value = false
    }

    // 专辑推荐
    suspend fun getAlbumList() {
        isLoading.value = true
        val result = executeHttp { apiService.getAlbumList() }
        result.dealResponse { execute -> albumList.value = execute.items }
        isLoading.value = false
    }

    // 获取最新版本
    suspend fun getLastVersion(currentVersionName: String) {
        isLoading.value = true
        val result = executeHttp { apiService.getLastVersion() }

        runCatching {
            // A body of "1.2.0" with its quotes becomes 1.2.0; a missing body or text falls back
            // to 0.0.0.
            result.body()?.string()?.trim('"') ?: "0.0.0"
        }.onSuccess { version ->
            onlineVersion.value = version
            val compareToVersion = version.compareToVersion(currentVersionName)
            // The dialog shows only when the online version is strictly newer and it was not
            // dismissed; an equal or older version clears it.
            needShowUpgradeDialog.value = compareToVersion > 0 && !upgradeDialogDismissed
        }.onFailure {
            // A failure while reading the body shows its message and leaves onlineVersion and the
            // dialog flag unchanged.
            toast(it.message.toString())
        }
        isLoading.value = false
    }
}
