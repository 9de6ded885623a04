/*
 * Compose screen shown while minor mode is locked. It displays a message and can offer a retry.
 * Depending on retryRequiresPin, the retry button either calls onRetryWithoutPin at once or opens
 * MinorPinDialog, which hands the entered PIN as a CharArray to onRetryWithPin. A remembered flag,
 * showPinDialog, links the button to the dialog.
 */
package com.valratro.music.minor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun MinorBlockedPage(
    message: String?,
    retryAvailable: Boolean,
    retryRequiresPin: Boolean,
    onRetryWithoutPin: () -> Unit,
    onRetryWithPin: (CharArray) -> Unit
) {
    // remember keeps the flag across recompositions; dismissing or confirming the dialog sets it
    // back to false.
    var showPinDialog by remember { mutableStateOf(false) }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("未成年人模式已锁定")
        // A null message falls back to the built-in default text.
        Text(
            text = message ?: "保护状态或会话不可用，成人功能保持关闭。"
        )
        // With retryAvailable false, no button is drawn and the page shows only its texts.
        if (retryAvailable) {
            Button(
                onClick = {
                    if (retryRequiresPin) {
                        showPinDialog = true
                    } else {
                        onRetryWithoutPin()
                    }
                },
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(if (retryRequiresPin) "验证PIN并重试" else "联网重试安全清理")
            }
        }
        Text("忘记 PIN 时当前版本需清除应用数据并重新设置，清除后本机收藏和使用记录会丢失。")
    }
    // On confirm, the dialog is hidden before onRetryWithPin runs.
    if (showPinDialog) {
        MinorPinDialog(
            actionTitle = "重试未完成的家长操作",
            onDismiss = { showPinDialog = false },
            onConfirm = { pin ->
                showPinDialog = false
                onRetryWithPin(pin)
            }
        )
    }
}
