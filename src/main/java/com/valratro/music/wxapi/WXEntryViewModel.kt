/*
 * Wraps three network calls for a WeChat sign-in screen: refreshing a WeChat access token,
 * checking a token against an open id, and logging in to the music backend with a WeChat code. The
 * two token calls go through ThirdPartyService and dealThirdPartyResponse, while login goes
 * through MusicApiService and dealResponse. All three share the isLoading flag and hand results
 * back through caller-supplied callbacks.
 */
package com.valratro.music.wxapi

import androidx.lifecycle.ViewModel
import com.valratro.music.bean.thirdParty.wechat.WechatAuthModel
import com.valratro.music.bean.thirdParty.wechat.WechatRefreshModel
import com.valratro.music.bean.wechat.WechatLoginModel
import com.valratro.music.net.MusicApiService
import com.valratro.music.net.ThirdPartyService
import com.valratro.music.net.executeHttp
import com.valratro.music.params.wechat.WechatLoginBody
import com.valratro.music.utils.dealResponse
import com.valratro.music.utils.dealThirdPartyResponse
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow

class WXEntryViewModel @Inject constructor() : ViewModel() {

    @Inject
    lateinit var apiService: ThirdPartyService

    @Inject
    lateinit var musicAppiService: MusicApiService

    /**
     * Starts as true, so observers see a loading state before any call runs. The three calls share
     * this one flag, so overlapping calls can clear it while another is still in flight.
     */
    val isLoading = MutableStateFlow(true)

    suspend fun refreshWechatAccessToken(
        refreshToken: String,
        onSucceedDeal: (WechatRefreshModel) -> Unit,
        onThirdPartyErrorDeal: (String) -> Unit
    ) {
        val params = mapOf(
            "appid" to "YOUR_WECHAT_APP_ID",
            "grant_type" to "refresh_token",
            "refresh_token" to refreshToken
        )
        isLoading.value = true
        executeHttp { apiService.refreshWechatAccessToken(params) }
            .dealThirdPartyResponse(
                onSucceedDeal = onSucceedDeal,
                onThirdPartyErrorDeal = onThirdPartyErrorDeal
            )
        // Cleared only after dealThirdPartyResponse returns, so the callbacks it invokes see
        // isLoading still true.
        isLoading.value = false
    }

    suspend fun authWechatAccessToken(
        accessToken: String,
        openId: String,
        onSucceedDeal: (WechatAuthModel) -> Unit,
        onThirdPartyErrorDeal: (String) -> Unit
    ) {
        val params = mapOf(
            "access_token" to accessToken,
            "openid" to openId
        )
        isLoading.value = true
        executeHttp { apiService.authWechatAccessToken(params) }
            .dealThirdPartyResponse(
                onSucceedDeal = onSucceedDeal,
                onThirdPartyErrorDeal = onThirdPartyErrorDeal
            )
        isLoading.value = false
    }

    suspend fun wechatLogin(
        code: String,
        onSucceedDeal: (WechatLoginModel) -> Unit,
        onErrorDeal: (() -> Unit)? = null,
        onEmptyDeal: (() -> Unit)? = null
    ) {
        isLoading.value = true
        executeHttp { musicAppiService.wechatLogin(WechatLoginBody(code)) }
            .dealResponse(
                onErrorDeal = { onErrorDeal?.invoke() },
                onSucceedDeal = onSucceedDeal,
                onEmptyDeal = onEmptyDeal
            )
        isLoading.value = false
    }

}
