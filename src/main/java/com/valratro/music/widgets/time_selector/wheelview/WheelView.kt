/*
 * WheelView only renames its arguments and passes them to InfiniteWheelViewImpl, which does the
 * scrolling and selecting. SelectionView keeps no state: it splits its own canvas height into
 * equal rows and strokes a line above and below the middle row, using the colour and width from
 * SelectorOptions.
 */
package com.valratro.music.widgets.time_selector.wheelview

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.DpSize

/**
 * A wheel of [itemCount] rows of [size], [offset] rows shown above and below the selected one,
 * starting at [initialIndex]; [onSelected] gets the index the wheel settles on. With [loop] the
 * rows repeat without end.
 */
@Composable
fun WheelView(
    modifier: Modifier = Modifier,
    size: DpSize,
    initialIndex: Int,
    itemCount: Int,
    offset: Int,
    loop: Boolean = true,
    onSelected: (Int) -> Unit,
    options: SelectorOptions = SelectorOptions(),
    content: @Composable LazyItemScope.(index: Int) -> Unit
) = InfiniteWheelViewImpl(
    modifier = modifier,
    itemSize = size,
    selection = initialIndex,
    itemCount = itemCount,
    rowOffset = offset,
    isEndless = loop,
    onFocusItem = onSelected,
    selectorOption = options,
    content = content
)

/**
 * The two divider lines of a wheel around its centre row.
 */
@Composable
internal fun SelectionView(modifier: Modifier, option: SelectorOptions, rowOffset: Int) {
    // Clamped to 1..4, so an offset of 0 still draws one row on each side and an offset of 6 is
    // drawn as 4.
    val padding = rowOffset.coerceIn(1, 4)
    Canvas(modifier = modifier) {
        // Height 450 with padding 2 gives five rows of 90, so the lines fall at 180 and 270,
        // framing the third row.
        val row = size.height / (2 * padding + 1)
        listOf(row * padding, row * (padding + 1)).forEach { y ->
            drawLine(option.color, Offset(0f, y), Offset(size.width, y), option.width.toPx())
        }
    }
}
