package com.valratro.music.modules.register

import androidx.compose.runtime.MutableState
import com.valratro.music.bean.register.GetMessageModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

/**
 * 验证码倒计时。
 */
internal suspend fun runCountDown(
    model: GetMessageModel,
    uuid: MutableState<String>,
    duration: Ref.LongRef,
    codeContent: MutableState<String>
) {
    uuid.value = model.uuid
    // Sixty one-second ticks; duration must start at 60 so it reaches 0 on the last tick, where it
    // resets to 60 and restores the button text.
    repeat(60) {
        delay(timeMillis = 1000)
        duration.element--
        codeContent.value = "${duration.element} S"
        if (duration.element == 0L) {
            duration.element = 60L
            codeContent.value = "获取验证码"
        }
    }
}

/**
 * 验证码倒计时 for pages that hold their state in plain vars: hands the uuid of the code request on,
 * then counts 60 seconds down through the setters and restores the button text.
 */
internal suspend fun startCountdown(
    model: GetMessageModel,
    remainTimeSetter: (Int) -> Unit,
    uuidSetter: (String) -> Unit,
    getCodeText: (String) -> Unit
) {
    uuidSetter(model.uuid)
    for (left in 59 downTo 0) {
        delay(timeMillis = 1000)
        remainTimeSetter(if (left == 0) 60 else left)
        getCodeText(if (left == 0) "获取验证码" else "$left S")
    }
}
