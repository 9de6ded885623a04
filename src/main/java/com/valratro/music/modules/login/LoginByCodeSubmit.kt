/*
 * Runs the captcha login by setting the loading flag and sending the request through executeHttp.
 * A successful model goes to the success handler, and then the flag is cleared.
 */
package com.valratro.music.modules.login

import android.content.Context

import androidx.compose.runtime.MutableState

import com.valratro.music.bean.login.LoginModel
import com.valratro.music.modules.register.RegisterViewModel
import com.valratro.music.net.executeHttp
import com.valratro.music.utils.dealResponse

import retrofit2.Response

suspend fun loginByCodeSubmit(
    isLoading: MutableState<Boolean>,
    viewModel: RegisterViewModel,
    phone: MutableState<String>,
    captcha: MutableState<String>,
    context: Context,
    onLoginSucceed: (() -> Unit)?,
) {
    isLoading.value = true
    val response: Response<LoginModel> =
        executeHttp { loginByCodeCaptchaRequest(viewModel, phone, captcha) }
    response.dealResponse {
        loginByCodeLoginSucceed(context, it, onLoginSucceed)
    }
    // This runs only after the success handler finishes; if anything above throws, the flag stays
    // true.
    isLoading.value = false
}
