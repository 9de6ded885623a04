/*
 * Shows a modal dialog that asks the user to enter a six-digit numeric PIN again before the named
 * action, with the input masked. The typed PIN lives only in local Compose state. Confirming hands
 * it to the caller as a CharArray and empties the field, while dismissing only calls onDismiss.
 */
package com.valratro.music.minor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation

/** 简单的数字PIN弹窗。敏感操作前要求重新输入PIN。 */
@Composable
fun MinorPinDialog(
    actionTitle: String,
    onDismiss: () -> Unit,
    onConfirm: (CharArray) -> Unit
) {
    // Keyed on actionTitle, so a new action title recreates the state and drops any partly typed
    // PIN.
    var pin by remember(actionTitle) { mutableStateOf("") }
    // Confirm is enabled only at exactly six characters. Its click copies the PIN, clears the
    // state, then calls onConfirm.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = { val arr = pin.toCharArray(); pin = ""; onConfirm(arr) },
                enabled = pin.length == 6
            ) { Text("确认") }
        },
        dismissButton = { TextButton(onDismiss) { Text("取消") } },
        title = { },
        text = {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // The title slot is empty, so this line is where the action name appears.
                Text("$actionTitle 需要一次新的PIN验证。")
                // Input keeps digits only, capped at six. For example, pasting "12a3456789" keeps
                // "123456789", then take(6) gives "123456".
                OutlinedTextField(
                    value = pin,
                    onValueChange = { v -> pin = v.filter { it.isDigit() }.take(6) },
                    modifier = Modifier.fillMaxWidth().testTag("minor_parent_pin"),
                    label = { },
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword)
                )
            }
        }
    )
}
