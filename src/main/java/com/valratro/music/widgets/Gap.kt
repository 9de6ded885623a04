/*
 * Small composable helpers that insert fixed vertical or horizontal gaps, either as empty Spacers
 * or as Dividers whose default transparent color leaves them as invisible spacing unless a color
 * is passed.
 */
package com.valratro.music.widgets

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun VSpacer(space: Dp) = Spacer(modifier = Modifier.height(space))

@Composable
fun HSpacer(space: Dp) = Spacer(modifier = Modifier.width(space))

/**
 * Height is applied before padding, so the padding eats into the fixed space height rather than
 * adding to it.
 */
@Composable
fun VDivider(
    space: Dp,
    color: Color = Color.Transparent,
    padding: Dp = 0.dp,
) = Divider(
    modifier = Modifier
        .height(space)
        .padding(padding),
    color = color,
)

@Composable
fun HDivider(space: Dp, color: Color = Color.Transparent) =
    Divider(
        modifier = Modifier.width(space),
        color = color,
    )
