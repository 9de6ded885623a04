/*
 * Requests an SMS verification code inside a coroutine on the caller's scope, raising the loading
 * flag only during the network call; a successful response starts the countdown, which also stores
 * the returned uuid.
 */
package com.valratro.music.modules.register

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref
import com.valratro.music.utils.dealResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 获取验证码。
 */
internal fun startMessageCode(
    scope: CoroutineScope,
    viewModel: RegisterViewModel,
    isLoading: MutableState<Boolean>,
    phone: MutableState<String>,
    uuid: MutableState<String>,
    duration: Ref.LongRef,
    getCodeContent: MutableState<String>
) {
    // Pure delegate; both names do the same work.
    getMessageCode(scope, viewModel, isLoading, phone, uuid, duration, getCodeContent)
}

/**
 * Requests an SMS code for the phone and, once it is sent, runs the countdown that keeps its uuid.
 */
internal fun getMessageCode(
    scope: CoroutineScope,
    viewModel: RegisterViewModel,
    isLoading: MutableState<Boolean>,
    phone: MutableState<String>,
    uuid: MutableState<String>,
    duration: Ref.LongRef,
    getCodeContent: MutableState<String>
) {
    scope.launch {
        isLoading.value = true
        val response = viewModel.captchaPhone(phone.value)
        // Cleared before the response is handled, so failed results also end loading.
        isLoading.value = false
        response.dealResponse { runCountDown(it, uuid, duration, getCodeContent) }
    }
}
