/*
 * Sends phone captchas for several flows and binds a WeChat account to a phone number, each by
 * wrapping one MusicApiService call in executeHttp. Only bindWechatPhone updates isLoading and
 * hands its result to dealResponse; the other methods return the executeHttp result to the caller.
 */
package com.valratro.music.modules.register

import androidx.lifecycle.ViewModel
import com.valratro.music.bean.wechat.WechatBindPhoneModel
import com.valratro.music.net.MusicApiService
import com.valratro.music.net.executeHttp
import com.valratro.music.params.RegisterBody
import com.valratro.music.params.wechat.WechatBindPhoneBody
import com.valratro.music.utils.dealResponse
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow

class RegisterViewModel @Inject constructor() : ViewModel() {

    /**
     * Field-injected after construction, so it must be set before any request method runs.
     */
    @Inject
    lateinit var apiService: MusicApiService

    // 请求加载中
    val isLoading = MutableStateFlow(false)

    suspend fun captchaPhone(phone: String) = executeHttp {
        val registerBody = RegisterBody(phone)
        apiService.captchaPhone(registerBody)
    }

    /**
     * Passes the phone string directly, while the other captcha calls wrap it in RegisterBody.
     */
    suspend fun phoneLoginCaptcha(phone: String) = executeHttp {
        apiService.phoneLoginCaptcha(phone)
    }

    suspend fun captchaPhoneResetPassword(phone: String) = executeHttp {
        val registerBody = RegisterBody(phone)
        apiService.captchaPhoneResetPassword(registerBody)
    }

    suspend fun bindWechatCaptchaPhone(phone: String) = executeHttp {
        val registerBody = RegisterBody(phone)
        apiService.bindWechatCaptchaPhone(registerBody)
    }

    /**
     * 绑定微信手机
     * @param code  验证码
     * @param phone 需要绑定的手机号
     */
    suspend fun bindWechatPhone(
        code: String,
        openId: String,
        phone: String,
        uuid: String,
        onSucceedDeal: (WechatBindPhoneModel) -> Unit
    ) {
        // Set before the request and cleared only after dealResponse returns, so observers see
        // loading during both steps.
        isLoading.value = true
        val httpResult = executeHttp {
            val wechatBindPhoneBody = WechatBindPhoneBody(code, openId, phone, uuid)
            apiService.bindWechatPhone(wechatBindPhoneBody)
        }
        httpResult.dealResponse(onSucceedDeal = onSucceedDeal)
        isLoading.value = false
    }

}
