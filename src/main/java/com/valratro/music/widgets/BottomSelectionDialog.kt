/*
 * Renders a bottom-aligned selection dialog of fixed height, with an optional title row above a
 * scrollable list whose rows the caller draws through content. Dismissal reaches onDismiss both
 * from the dialog and from the header's clear icon.
 */
package com.valratro.music.widgets

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.valratro.music.R
import com.valratro.music.extensions.clickableWithoutIndication

@Composable
fun <T> BottomSelectionDialog(
    show: Boolean = false,
    list: List<T>,
    onDismiss: () -> Unit,
    showCancel: Boolean = true,
    title: String = "请选择场景",
    content: @Composable LazyItemScope.(T, Boolean) -> Unit
) {
    BasicDialog(show, { onDismiss() }, contentAlignment = Alignment.BottomCenter) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(300.dp)
        ) {
            // The whole header, including the title text, sits inside this check, so hiding the
            // cancel icon also hides the title.
            if (showCancel) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(10.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    // This blank 24dp slot mirrors the 24dp clear icon on the right, which keeps
                    // the weighted title centred across the row.
                    Spacer(Modifier.size(24.dp))
                    Text(
                        text = title,
                        modifier = Modifier.weight(1f),
                        textAlign = TextAlign.Center,
                        fontSize = 16.sp
                    )
                    Image(painterResource(R.drawable.ic_clear), null, Modifier.size(24.dp).clickableWithoutIndication(onClick = { onDismiss() }))
                }
            }
            // weight(1F) gives the list whatever height the 300dp column has left after the header
            // and bottom spacer, and the list scrolls past that.
            LazyColumn(modifier = Modifier.fillMaxWidth().weight(1F)) {
                items(list.size) {
                    // The second argument is true only for the last index: with three entries,
                    // only index 2 gets true. An empty list draws no rows.
                    content(list[it], it == list.size - 1)
                }
            }
            VSpacer(10.dp)
        }
    }
}
