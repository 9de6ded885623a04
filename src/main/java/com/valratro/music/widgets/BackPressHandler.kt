/*
 * Intercepts back presses in Compose and calls onFinishApp only when two presses land within
 * delayDuration milliseconds; a press outside that window re-arms it and shows a toast.
 */
package com.valratro.music.widgets

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.valratro.music.utils.toast

/**
 * 双击/双连击退出应用
 * @param delayDuration 延迟时间
 * @param onFinishApp 回调
 */
@Composable
fun DoublePressedExit(
    delayDuration: Long = 2000,
    onFinishApp: () -> Unit
) {
    var backPressedTime by remember { mutableLongStateOf(0L) }
    var mCurrentTime by remember { mutableLongStateOf(0L) }
    val context = LocalContext.current
    BackHandler(true) {
        mCurrentTime = System.currentTimeMillis()
        // For example, with the 2000 default, presses at 10000 and 11500 exit, while presses at
        // 10000 and 12500 only restart the window from 12500.
        if (mCurrentTime - backPressedTime < delayDuration) {
            onFinishApp()
        } else {
            backPressedTime = mCurrentTime
            toast("再次点击退出")
        }
    }
}
