/*
 * Turns a minor-protection enforcement state into a modal Compose dialog that cannot be dismissed.
 * Allowed and Inactive draw nothing. Evaluating and Blocked show a dialog with no buttons, and
 * Blocked gets its text from blockedMessage. RestReminder shows a dialog that collects a six-digit
 * PIN and hands it to the caller as a CharArray.
 */
package com.valratro.music.minor.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import com.valratro.music.minor.usage.MinorBlockedReason
import com.valratro.music.minor.usage.MinorEnforcementState

@Composable
fun MinorEnforcementOverlay(
    state: MinorEnforcementState,
    onGuardianPin: (CharArray) -> Unit,
) {
    when (state) {
        MinorEnforcementState.Allowed,
        MinorEnforcementState.Inactive,
        -> Unit
        MinorEnforcementState.Evaluating ->
            BlockingDialog("正在校验可信时间与保护状态")
        is MinorEnforcementState.Blocked ->
            BlockingDialog(blockedMessage(state.reason))
        MinorEnforcementState.RestReminder ->
            RestReminderDialog(onGuardianPin)
    }
}

@Composable
private fun RestReminderDialog(onGuardianPin: (CharArray) -> Unit) {
    var pin by remember { mutableStateOf("") }
    // An empty onDismissRequest keeps back presses and outside taps from closing the dialog. The
    // button is enabled only at exactly six digits. On click, the text is copied to a CharArray
    // and cleared before onGuardianPin runs, so a rejected PIN leaves an empty field.
    AlertDialog(
        onDismissRequest = {},
        confirmButton = {
            Button(
                onClick = {
                    val value = pin.toCharArray()
                    pin = ""
                    onGuardianPin(value)
                },
                enabled = pin.length == 6,
            ) {
                Text("继续使用")
            }
        },
        title = { Text("休息提醒") },
        text = {
            Column {
                Text("已连续使用30分钟，请休息。继续使用需要监护人输入新的家长PIN。")
                // Input is filtered to digits and then cut to six, so pasting "12a3456789" yields
                // "123456".
                OutlinedTextField(
                    value = pin,
                    onValueChange = {
                        pin = it.filter(Char::isDigit).take(6)
                    },
                    label = { Text("6位家长PIN") },
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.NumberPassword,
                    ),
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("minor_rest_guardian_pin"),
                )
            }
        },
    )
}

@Composable
private fun BlockingDialog(message: String) {
    // With no confirm button and an empty dismiss handler, the user has no way out; the dialog
    // goes away only when the caller passes a different state.
    AlertDialog(
        onDismissRequest = {},
        confirmButton = {},
        title = { Text("服务已停止") },
        text = { Text(message) },
    )
}

/**
 * Having no else branch, this when expression must name every MinorBlockedReason value to compile,
 * so a new reason needs a message here.
 */
private fun blockedMessage(reason: MinorBlockedReason): String = when (reason) {
    MinorBlockedReason.TIME_UNAVAILABLE -> "可信时间不可用，请联网刷新保护会话。"
    MinorBlockedReason.SESSION_INVALID -> "保护会话已失效，请联网刷新。"
    MinorBlockedReason.MODE_LOCKED -> "保护状态不可用，已保持锁定。"
    MinorBlockedReason.NIGHT_BLOCKED -> "每日22:00至次日06:00默认停止服务。"
    MinorBlockedReason.DAILY_LIMIT_REACHED -> "今日使用时长已达到家长设置的上限。"
    MinorBlockedReason.STORAGE_FAILURE -> "本机使用记录无法安全保存，已暂停服务。"
    MinorBlockedReason.PLAYBACK_CONTROL_FAILURE -> "播放保护暂时不可用，正在保持锁定并重试。"
}
