/*
 * Holds the personal page's state in state flows and fills them from the API service. Each suspend
 * method sets the shared isLoading flag, runs one request through executeHttp, passes the result
 * to dealResponse with callbacks that write into a flow, and then clears isLoading. Every flow
 * starts with a default value (false, an empty list or null) until its request succeeds, so the UI
 * can collect it straight away. isLoading is one flag for all methods.
 */
package com.valratro.music.modules.mine

import com.valratro.music.base.BaseViewModel
import com.valratro.music.bean.ListModelWrapper
import com.valratro.music.bean.UserInfoModel
import com.valratro.music.bean.album.SingerModel
import com.valratro.music.bean.classify.MusicModel
import com.valratro.music.net.executeHttp
import com.valratro.music.utils.dealResponse
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow

class MineViewModel @Inject constructor() : BaseViewModel() {

    val showToBeManagerDialog = MutableStateFlow(false)

    val ownMusicList =
        MutableStateFlow<List<MusicModel>>(emptyList())

    val userIsManager = MutableStateFlow(false)

    val userInfoModel = MutableStateFlow<UserInfoModel?>(null)

    val singer = MutableStateFlow<SingerModel?>(null)

    val alreadyRealName = MutableStateFlow(false)

    suspend fun myMusicList() {
        isLoading.value = true
        executeHttp {
            apiService.ownMusicList()
        }.dealResponse(onSucceedDeal =  { wrapper: ListModelWrapper<MusicModel> ->
            ownMusicList.value = wrapper.items
        })
        isLoading.value = false
    }

    suspend fun userIsManager() {
        isLoading.value = true
        executeHttp {
            apiService.userIsManager()
        }.dealResponse(onSucceedDeal =  {
            userIsManager.value = it
        })
        isLoading.value = false
    }

    suspend fun fetchUserInfo() {
        isLoading.value = true
        executeHttp {
            apiService.getUserInfo()
        }.dealResponse(onSucceedDeal =  {
            userInfoModel.value = it
        })
        isLoading.value = false
    }

    suspend fun updateNickname(nickName: String, onSucceed: () -> Unit) {
        isLoading.value = true
        executeHttp {
            apiService.updateNickname(nickName)
        }.dealResponse(
            onEmptyDeal = {
                onSucceed()
                fetchUserInfo()
            }
        )
        isLoading.value = false
    }

    suspend fun getCurrentSinger() {
        isLoading.value = true
        executeHttp {
            apiService.getCurrentSinger()
        }.dealResponse(
            onSucceedDeal = {
                singer.value = it
            },
            onErrorDeal = {
            },
            onEmptyDeal = {
            }
        )
        isLoading.value = false
    }

    suspend fun checkIsRealNameAuth() {
        isLoading.value = true
        executeHttp {
            apiService.checkIsRealNameAuth()
        }.dealResponse(
            onSucceedDeal = {
                alreadyRealName.value = it
            },
            onErrorDeal = {
            },
            onEmptyDeal = {
            }
        )
        isLoading.value = false
    }

}
