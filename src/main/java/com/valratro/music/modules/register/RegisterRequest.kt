/*
 * Builds a registration body from the current values of the form states and sends it through the
 * view model's API service, returning the raw Retrofit response.
 */
package com.valratro.music.modules.register

import androidx.compose.runtime.MutableState
import com.valratro.music.params.RegisterBody
import retrofit2.Response

/**
 * 注册请求。
 */
internal suspend fun registerRequest(
    viewModel: RegisterViewModel,
    phone: MutableState<String>,
    code: MutableState<String>,
    uuid: MutableState<String>,
    password: MutableState<String>
): Response<Any> {
    // State values are read once, when the call is made.
    return viewModel.apiService.registerByMessageCode(
        RegisterBody(
            phone.value,
            password.value,
            uuid.value,
            code.value,
            "user",
            false
        )
    )
}
