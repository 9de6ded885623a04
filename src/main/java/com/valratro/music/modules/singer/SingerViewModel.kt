/*
 * Fetches one singer's details over HTTP and exposes them through a state flow, raising the
 * inherited loading flag before the request and clearing it after the response is handled.
 */
package com.valratro.music.modules.singer

import com.valratro.music.base.BaseViewModel
import com.valratro.music.bean.album.SingerModel
import com.valratro.music.net.executeHttp
import com.valratro.music.utils.dealResponse
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow

@HiltViewModel
class SingerViewModel @Inject constructor(): BaseViewModel() {
    /**
     * Stays null until a response handler assigns data.
     */
    val singer: MutableStateFlow<SingerModel?> = MutableStateFlow(null)

    suspend fun getSingerDetail(id: String) {
        isLoading.value = true
        // 获取歌手详情
        val response = executeHttp { apiService.getSingerDetail(id) }
        response.dealResponse()
        { data ->
            singer.value = data
        }
        isLoading.value = false
    }
}
