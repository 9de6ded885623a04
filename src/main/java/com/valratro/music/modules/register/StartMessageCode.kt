package com.valratro.music.modules.register

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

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
    // Only forwards to getMessageCode with the same arguments, so the loading flag, uuid,
    // countdown state and button text are all updated there.
    getMessageCode(scope, viewModel, isLoading, phone, uuid, duration, getCodeContent)
}
