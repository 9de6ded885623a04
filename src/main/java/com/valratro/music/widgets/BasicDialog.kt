/*
 * Shows a Compose dialog only while `show` is true, wrapping the caller's content in a full-screen
 * Box that holds one styled, full-width Column. The Column is inset by `margin`, clipped to
 * `corner`, filled with `bgColor`, padded by `padding`, then placed with `contentAlignment`.
 */
package com.valratro.music.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.valratro.music.ui.theme.customColorTheme

val dialogMarginZero = PaddingValues(0.dp)
/**
 * Tapping outside does not dismiss; a back press still raises onDismissRequest by default.
 */
val dialogDefaultProperties = DialogProperties(
    dismissOnClickOutside = false
)

/**
 * 默认弹框样式
 */
@Composable
fun BasicDialog(
    show: Boolean,
    onDismiss: (()->Unit)? = null,
    padding: PaddingValues = PaddingValues(0.dp),
    margin: PaddingValues = PaddingValues(horizontal = 0.dp),
    contentAlignment: Alignment = Alignment.Center,
    corner: CornerBasedShape = RoundedCornerShape(10.dp),
    bgColor: Color = customColorTheme.current.whiteAndBlack333,
    properties: DialogProperties = dialogDefaultProperties,
    content: @Composable ColumnScope.()->Unit
) {
    // Dialog's onDismissRequest only calls `onDismiss`, so the caller must set `show` to false
    // there to close it.
    if (show) {
        Dialog(
            onDismissRequest = { onDismiss?.invoke() },
            properties = properties,
            content = {
                Box(
                    modifier = Modifier.fillMaxSize()
                ) {
                    // Modifier order matters: `margin` comes before clip, so the rounded
                    // background is inset; `padding` comes after background, so it stays inside
                    // the colour. IntrinsicSize.Min keeps the height to the content instead of
                    // filling the Box, so an alignment such as BottomCenter can move it.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(IntrinsicSize.Min)
                            .padding(margin)
                            .clip(corner)
                            .background(bgColor)
                            .padding(padding)
                            .align(contentAlignment),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Children stack from the top and are centred horizontally.
                        content()
                    }
                }
            }
        )
    }
}
