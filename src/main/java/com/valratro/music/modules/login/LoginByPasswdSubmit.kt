/*
 * Runs a password login: it raises the loading flag, sends the request built by loginRequest
 * through executeHttp, hands the result to dealResponse and then clears the flag.
 */
package com.valratro.music.modules.login

import android.content.Context
import androidx.compose.runtime.MutableState
import com.valratro.music.bean.register.GetImageCodeModel
import com.valratro.music.net.executeHttp
import com.valratro.music.utils.dealResponse
import kotlinx.coroutines.CoroutineScope

suspend fun submitLoginByPasswd(
    isLoadingState: MutableState<Boolean>,
    viewModel: LoginViewModel,
    tel: MutableState<String>,
    passwd: MutableState<String>,
    smsCode: MutableState<String>,
    imageCode: MutableState<GetImageCodeModel?>,
    scope: CoroutineScope,
    context: Context,
    onLoginSucceed: (() -> Unit)?,
) {
    isLoadingState.value = true
    val response = executeHttp {
        loginRequest(
            viewModel,
            tel,
            passwd,
            smsCode,
            imageCode
        )
    }
    // Errors go to onLoginError, which asks for a fresh image captcha; success goes to
    // onLoginSuccess, which stores the token.
    response.dealResponse(
        onErrorDeal = { onLoginError(it, scope, isLoadingState, viewModel, imageCode) },
        onSucceedDeal = { onLoginSuccess(it, context, onLoginSucceed) }
    )
    isLoadingState.value = false
}
