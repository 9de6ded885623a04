/*
 * Builds a full-screen page on a Material Scaffold, with an optional top bar stacked above a
 * content area that takes the remaining height. The outer Box either insets everything by the
 * system bar sizes or applies no inset, chosen by enableSafeSystemBarPaddings. When isLoading is
 * true, LoadingWidget is placed over the whole page.
 */
package com.valratro.music.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Scaffolding of page showing as:
 *
 * /------toppadding -------/
 * /------topAppBar placeholder -------/
 * /------contents -------/
 * /----bottomPadding -------/
 *
 * @param enableSafeSystemBarPaddings: do enable top/bottom paddings replaced for system status/navigationBars.
 */
@Composable
fun BasicScaffold(
    isLoading: Boolean = false,
    backgroundColor: Color = MaterialTheme.colors.background,
    topAppBar: (@Composable () -> Unit)? = null,
    enableSafeSystemBarPaddings: Boolean = true,
    content: @Composable BoxScope.() -> Unit,
) {
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        backgroundColor = backgroundColor
    ) {
        Box(
            modifier = if (enableSafeSystemBarPaddings) {
                // systemBarsPadding shrinks the area by the status and navigation bar sizes, so
                // the top bar and content stay clear of them.
                Modifier
                    .fillMaxSize()
                    .systemBarsPadding()
            } else {
                // A zero padding leaves the full area, so the content may lie under the system
                // bars.
                Modifier
                    .fillMaxSize()
                    .padding(
                        0.dp
                    )
            },
            contentAlignment = Alignment.TopStart
        ) {
            // The content Box below uses weight(1f), so it gets whatever height the top bar
            // leaves; with no top bar it fills the column.
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                //// TopAppBar
                topAppBar?.let {
                    it.invoke()
                }

                //// content who require layout to fill.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Runs the caller's content with this Box as its BoxScope receiver, so
                    // children can align within the remaining space.
                    content.invoke(this)
                }
            }

            // //// Loading overlapped.
            if (isLoading) {
                // Placed after the Column in the same Box, so it sits above the top bar and
                // content rather than replacing them.
                LoadingWidget()
            }
        }
    }
}
