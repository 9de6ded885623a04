package com.valratro.music.modules.register

import androidx.compose.runtime.MutableState
import com.valratro.music.net.executeHttp
import com.valratro.music.utils.dealResponse

/**
 * 注册与结果处理。
 */
internal suspend fun registerAndDeal(
    viewModel: RegisterViewModel,
    phone: MutableState<String>,
    code: MutableState<String>,
    uuid: MutableState<String>,
    password: MutableState<String>,
    onRegisterSucceed: (() -> Unit)?
) {
    // executeHttp wraps the request, and dealResponse calls onSucceedDeal only for a successful
    // result, so failures never reach showRegisterSuccess.
    executeHttp {
        registerRequest(viewModel = viewModel, phone = phone, code = code, uuid = uuid, password = password)
    }.dealResponse(onSucceedDeal = { showRegisterSuccess(onRegisterSucceed = onRegisterSucceed) })
}
