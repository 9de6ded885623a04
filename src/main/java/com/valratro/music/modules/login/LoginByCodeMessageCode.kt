/*
 * Requests a login SMS code in a coroutine launched in the caller's scope, turning the loading
 * flag on around the view model call. A successful result is passed, with the uuid, duration and
 * getCodeContent state, to runMessageCodeCountdown.
 */
package com.valratro.music.modules.login

import androidx.compose.runtime.MutableState

import com.valratro.music.modules.register.RegisterViewModel

import com.valratro.music.utils.dealResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import kotlin.jvm.internal.Ref

suspend fun loginByCodeMessageCode(
    scope: CoroutineScope,
    viewModel: RegisterViewModel,
    isLoading: MutableState<Boolean>,
    phone: MutableState<String>,
    uuid: MutableState<String>,
    duration: Ref.LongRef,
    getCodeContent: MutableState<String>,
) {
    // This returns once the coroutine is launched, not when the code has been sent, even though it
    // is suspend.
    getMessageCode(scope, viewModel, isLoading, phone, uuid, duration, getCodeContent)
}

/**
 * Requests the login SMS code for the phone and, once it is sent, runs the countdown that keeps
 * its uuid.
 */
fun getMessageCode(
    scope: CoroutineScope,
    viewModel: RegisterViewModel,
    isLoading: MutableState<Boolean>,
    phone: MutableState<String>,
    uuid: MutableState<String>,
    duration: Ref.LongRef,
    getCodeContent: MutableState<String>,
) {
    scope.launch {
        isLoading.value = true
        val response = viewModel.phoneLoginCaptcha(phone.value)
        // Loading is cleared before dealResponse runs, so it is already off while the result is
        // handled.
        isLoading.value = false
        response.dealResponse { runMessageCodeCountdown(it, uuid, duration, getCodeContent) }
    }
}
