/*
 * Sends a captcha login request built from the current phone and captcha state values through the
 * view model's API service, and returns the raw Retrofit response.
 */
package com.valratro.music.modules.login

import androidx.compose.runtime.MutableState

import com.valratro.music.bean.login.LoginModel
import com.valratro.music.modules.register.RegisterViewModel
import com.valratro.music.params.LoginCaptchaBody

import retrofit2.Response

suspend fun loginByCodeCaptchaRequest(
    viewModel: RegisterViewModel,
    phone: MutableState<String>,
    captcha: MutableState<String>,
): Response<LoginModel> {
    // Both values are read at call time, so later edits to the state do not affect this request.
    return viewModel.apiService.loginByCaptcha(
        LoginCaptchaBody(readPhone(phone), readCaptcha(captcha))
    )
}

fun readPhone(phone: MutableState<String>): String = phone.value

fun readCaptcha(captcha: MutableState<String>): String = captcha.value
