/*
 * Shows the minor-mode opt-in prompt, with one enable button that hands control to the caller's
 * callback. Whether the signal equals ProtectionRequired decides two things: an extra notice about
 * a required setup appears, and the "not now" button is removed.
 */
package com.valratro.music.minor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.valratro.music.R
import com.valratro.music.minor.system.MinorSystemSignal

@Composable
fun MinorPromptPage(signal: MinorSystemSignal, onEnable: () -> Unit, onDecline: () -> Unit) {
    // Only this exact signal value counts as required. Every other value gets the optional layout,
    // which has no notice and does offer the decline button.
    val protectionRequired = signal == MinorSystemSignal.ProtectionRequired
    Column(
        Modifier.fillMaxSize().padding(28.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("未成年人模式")
        Spacer(Modifier.height(16.dp))
        Text("监护人可按年龄开启内容保护、时段限制和本机独立收藏。不会收集儿童姓名、学校或准确生日。")
        if (protectionRequired) {
            Spacer(Modifier.height(12.dp))
            Text("设备或管理策略要求完成保护设置。仍需监护人确认、选择年龄并设置PIN。")
        }
        Spacer(Modifier.height(28.dp))
        Button(onEnable, Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.minor_enable))
        }
        // Under ProtectionRequired this leaves enable as the only action on the page, so onDecline
        // is never reachable from it.
        if (!protectionRequired) {
            Spacer(Modifier.height(12.dp))
            OutlinedButton(onDecline, Modifier.fillMaxWidth()) { Text(stringResource(R.string.minor_not_now)) }
        }
    }
}
