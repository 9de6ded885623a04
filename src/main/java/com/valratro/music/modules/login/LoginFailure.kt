/*
 * Reacts to a failed login without reading the error response; only the scope, loading flag, view
 * model and captcha state are passed on to getImageData.
 */
package com.valratro.music.modules.login

import androidx.compose.runtime.MutableState
import com.valratro.music.bean.MusicErrorResponse
import com.valratro.music.bean.register.GetImageCodeModel
import kotlinx.coroutines.CoroutineScope

suspend fun onLoginError(
    errorResp: MusicErrorResponse,
    scope: CoroutineScope,
    isLoadingState: MutableState<Boolean>,
    viewModel: LoginViewModel,
    imageCodeModelState: MutableState<GetImageCodeModel?>
) {
    //失败，刷新图像验证码
    getImageData(scope, isLoadingState, viewModel, imageCodeModelState)
}
