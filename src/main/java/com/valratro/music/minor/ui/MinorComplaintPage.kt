package com.valratro.music.minor.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.unit.dp
import com.valratro.music.minor.content.MinorComplaintCategory

/**
 * Complaint form whose inputs live only in this composable; the caller receives the category wire
 * value, the description and the optional content id through onSubmit.
 */
@Composable
fun MinorComplaintPage(
    state: MinorContentUiState,
    onSubmit: (String, String, String?) -> Unit,
    onCopyQueryCode: (String) -> Unit,
) {
    var category by remember { mutableStateOf(MinorComplaintCategory.CONTENT_SAFETY) }
    var content by remember { mutableStateOf("") }
    var contact by remember { mutableStateOf("") }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
    ) {
        Text("未成年人内容投诉")
        // One button per category entry; the check mark shows which one is selected.
        MinorComplaintCategory.entries.forEach { item ->
            Button(onClick = { category = item }, modifier = Modifier.fillMaxWidth()) {
                Text(if (category == item) "✓ ${item.displayName}" else item.displayName)
            }
        }
        // take(1000) silently cuts longer input, including pasted text, so the description never
        // exceeds 1000 characters.
        OutlinedTextField(
            value = content,
            onValueChange = { content = it.take(1000) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("说明") },
            keyboardOptions = KeyboardOptions(),
        )
        // The content id (a UUID) is capped at 36 characters the same way.
        OutlinedTextField(
            value = contact,
            onValueChange = { contact = it.take(36) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("相关内容ID（可选）") },
            keyboardOptions = KeyboardOptions(),
        )
        // A blank content id, even one of only spaces, is sent as null rather than an empty string.
        Button(
            onClick = {
                onSubmit(category.wireValue, content, contact.ifBlank { null })
            },
        ) {
            Text("提交投诉")
        }
        state.message?.let { Text(it) }
        // The copy button appears only once a query code exists.
        state.complaintQueryCode?.let { code ->
            Text("查询码：$code")
            Button(onClick = { onCopyQueryCode(code) }) { Text("复制") }
        }
    }
}
