/*
 * Backs an identity verification screen. The suspend functions return the executeHttp result for
 * the caller to handle. updateNameAndIdCard instead runs its request in viewModelScope and reports
 * progress through isLoading. Both services are field-injected, so they must be set before any
 * call.
 */
package com.valratro.music.modules.creator.musician.verify

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valratro.music.net.MusicApiService
import com.valratro.music.net.ThirdPartyService
import com.valratro.music.net.executeHttp
import com.valratro.music.utils.dealResponse
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import retrofit2.Response
import javax.inject.Inject

class VerifyViewModel @Inject constructor(): ViewModel() {

    @Inject
    lateinit var apiService: MusicApiService

    @Inject
    lateinit var thirdPartyService: ThirdPartyService

    /**
     * Set to true only while updateNameAndIdCard's request runs; the suspend functions leave it
     * unchanged.
     */
    val isLoading = MutableStateFlow(false)

    //读取签名参数
    suspend fun getNeedParams(name: String, idCard: String) = executeHttp {
        apiService.getSign(mutableMapOf("name" to name, "idCard" to idCard))
    }

    //上传姓名和身份证号
    fun updateNameAndIdCard(name: String, idCard: String, onSucceed: () -> Unit) {
        viewModelScope.launch {
            isLoading.value = true
            executeHttp {
                // The name is sent under the key realName here, whereas getNeedParams sends it
                // under name.
                apiService.updateNameAndIdCard(mutableMapOf("realName" to name, "idCard" to idCard))
            }.dealResponse(onSucceedDeal = { onSucceed() })
            // Cleared only after dealResponse has returned.
            isLoading.value = false
        }
    }

    //获取我自己服务器的腾讯里的人脸识别参数
    suspend fun getNeedParamsMine() = executeHttp {
        thirdPartyService.getFaceSign("https://api.example/tencent-cloud/get-sign")
    }

    //获取 API ticket
    suspend fun getApiTicket(map: Map<String, Any>) = executeHttp {
        // The caller's map is passed through unchanged.
        thirdPartyService.getApiTicket(map)
    }

}
