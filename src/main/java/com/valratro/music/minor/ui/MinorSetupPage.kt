/*
 * Renders a scrollable guardian setup form for minor mode that collects an age, a PIN entered
 * twice and two consent checkboxes, then passes them to the caller as one MinorModeSetupInput. The
 * caller owns validation and progress: busy disables the submit button and swaps its label for a
 * spinner, and message shows the caller's feedback. After each submit both PIN fields are cleared,
 * while the age and checkbox states are kept.
 */
package com.valratro.music.minor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

@Composable
fun MinorSetupPage(
    busy: Boolean,
    message: String?,
    initialAge: Int? = null,
    onSubmit: (MinorModeSetupInput) -> Unit,
) {
    // Keyed on initialAge, so a new initialAge from the caller resets the field to that value;
    // null gives an empty field.
    var ageText by remember(initialAge) { mutableStateOf(initialAge?.toString().orEmpty()) }
    // The PIN, confirmation and consent states have no key, so they survive recomposition but
    // reset when the page leaves composition.
    val pin = remember { mutableStateOf("") }
    val pinConfirm = remember { mutableStateOf("") }
    val policyAccepted = remember { mutableStateOf(false) }
    val confirmed = remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text("设置未成年人模式")
        Spacer(Modifier.height(12.dp))
        Text("未成年人保护规则版本：2026-07-20")
        Text("请选择当前周岁年龄，仅用于本机映射五档保护规则，不保存准确生日。")

        // Input keeps only digits, capped at two, so typing or pasting "1a23" leaves "12"; the
        // number keyboard is only a hint.
        OutlinedTextField(
            modifier = Modifier.fillMaxWidth().testTag("minor_age"),
            value = ageText,
            onValueChange = { ageText = it.filter(Char::isDigit).take(2) },
            label = { Text("周岁年龄") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        )

        // Keeps digits only, capped at six; the four-digit minimum in the label is not enforced
        // here, so shorter PINs reach onSubmit.
        OutlinedTextField(
            modifier = Modifier.fillMaxWidth().testTag("minor_pin"),
            value = pin.value,
            onValueChange = { pin.value = it.filter(Char::isDigit).take(6) },
            label = { Text("PIN（4-6 位）") },
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        )

        // Uses the same digit filter and six-character cap as the PIN field.
        OutlinedTextField(
            modifier = Modifier.fillMaxWidth().testTag("minor_pin_confirm"),
            value = pinConfirm.value,
            onValueChange = { pinConfirm.value = it.filter(Char::isDigit).take(6) },
            label = { Text("确认 PIN") },
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        )

        // Checkbox values go to onSubmit unchanged; the button is not gated on them here.
        ConsentRow(
            checked = policyAccepted.value,
            onChecked = { policyAccepted.value = it },
            text = "我已阅读并同意当前版本未成年人保护规则",
        )
        ConsentRow(
            checked = confirmed.value,
            onChecked = { confirmed.value = it },
            text = "我是监护人，并最终确认开启",
        )
        // Feedback appears only when the caller supplies a non-null message.
        if (message != null) Text(message)
        Spacer(Modifier.height(16.dp))
        // An empty or non-numeric age is sent as -1, for example "" becomes -1. The PINs are
        // cleared only after onSubmit returns, so every attempt, failed or not, needs the PIN
        // typed again.
        Button(
            modifier = Modifier.fillMaxWidth().testTag("minor_setup_submit"),
            enabled = !busy,
            onClick = {
                onSubmit(
                    MinorModeSetupInput(
                        ageText.toIntOrNull() ?: -1,
                        pin.value.toCharArray(),
                        pinConfirm.value.toCharArray(),
                        policyAccepted.value,
                        confirmed.value,
                    )
                )
                pin.value = ""
                pinConfirm.value = ""
            },
        ) {
            // The spinner replaces the label while busy, and the button is disabled for that time.
            if (busy) CircularProgressIndicator() else Text("由监护人确认并开启")
        }
    }
}

/**
 * Lays out one checkbox beside its text; only the checkbox toggles, not the text. Any text that
 * does not start with the policy prefix gets the guardian test tag.
 */
@Composable
private fun ConsentRow(
    checked: Boolean,
    onChecked: (Boolean) -> Unit,
    text: String,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Checkbox(
            checked = checked,
            onCheckedChange = onChecked,
            // The test tag is chosen from the row text so both checkboxes can be told apart
            modifier = Modifier.testTag(if (text.startsWith("我已阅读")) "minor_policy" else "minor_guardian"),
        )
        Text(text)
    }
}
