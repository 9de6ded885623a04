/*
 * Drives the message code countdown: it stores the response's uuid, then once a second lowers a
 * shared counter and shows it as button text.
 */
package com.valratro.music.modules.login

import androidx.compose.runtime.MutableState
import com.valratro.music.bean.register.GetMessageModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

suspend fun runMessageCodeCountdown(
    it: GetMessageModel,
    uuid: MutableState<String>,
    duration: Ref.LongRef,
    getCodeContent: MutableState<String>
) {
    uuid.value = it.uuid
    //保存code
    repeat(60) {
        delay(1000)
        duration.element--
        getCodeContent.value = "${duration.element} S"
        // countdown finished: reset and restore the button text
        if (duration.element == 0L) {
            // If the counter starts at 60, the 60th tick reaches zero, so it is reset here for the
            // next request.
            duration.element = 60
            getCodeContent.value = "获取验证码"
        }
    }
}
