package com.valratro.music.widgets.time_selector.wheelview

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.DpSize
import kotlinx.coroutines.launch

@Composable
internal fun InfiniteWheelViewImpl(
    modifier: Modifier,
    itemSize: DpSize,
    selection: Int,
    itemCount: Int,
    rowOffset: Int,
    /* 
    true  => 無限滾動 (LazyColumn count 設為 Int.MAX_VALUE)
    false => 有邊界 (加上前後 padding 的 sentinel 高度)
    */
    isEndless: Boolean,
    onFocusItem: (index: Int) -> Unit,
    selectorOption: SelectorOptions,
    /**
     * A flag to enable or disable user scrolling.
     * Defaults to `true`.
     */
    userScrollEnabled: Boolean = true,
    lazyWheelState: LazyListState? = null,
    content: @Composable LazyItemScope.(index: Int) -> Unit
) {
    val coroutineScope = rememberCoroutineScope()
    val haptic = LocalHapticFeedback.current

    // Clamped to 1..4 so the wheel always shows at least one row above and below the focus;
    // rowOffset 0 gives 1, and rowOffset 6 gives 4.
    val paddingCount = kotlin.math.max(1, kotlin.math.min(rowOffset, 4))
    // 有邊界時額外插入前後各 paddingCount 的 sentinel；無限滾動則由 LazyColumn 使用 Int.MAX_VALUE
    val count = if (isEndless) {
        itemCount
    } else {
        // 上下各加 paddingCount 個 sentinels，總數 = itemCount + 2 * paddingCount
        itemCount + paddingCount * 2
    }

    // This is the visible row count, with the focused row in the middle; paddingCount 2 gives 5
    // rows.
    val rowsCount = 2 * paddingCount + 1
    val loopFactor = 1000 // 無限滾動時用的起始倍數

    // Endless mode starts far from index 0 so the wheel can scroll upward; with selection 3,
    // itemCount 12 and paddingCount 2, it starts at 3 + 12000 - 2 = 12001.
    val listState = lazyWheelState ?: rememberLazyListState(
        // 無限滾動：以 itemCount * loopFactor 為起點，減去 paddingCount
        // 有邊界：直接從 selection 開始
        initialFirstVisibleItemIndex = if (isEndless) selection + itemCount * loopFactor - paddingCount else selection,
        initialFirstVisibleItemScrollOffset = 0
    )
    val listHeight = DpSize(width = itemSize.width, height = itemSize.height * rowsCount)

    val isScrollInProgress = listState.isScrollInProgress
    // The focused row is the middle one, paddingCount rows below the first visible item.
    val focusedIndex = remember { derivedStateOf { listState.firstVisibleItemIndex + paddingCount } }

    // 資料變動時：無限滾動滾到 loopFactor 區段；有邊界直接滾到 selection
    LaunchedEffect(itemCount) {
        coroutineScope.launch {
            listState.scrollToItem(index = if (isEndless) (selection + itemCount * loopFactor - paddingCount) else selection)
        }
    }

    // 停止滾輪後，對齊到最近項目，並回報真正索引
    LaunchedEffect(isScrollInProgress) {
        if (!isScrollInProgress) {
            val matchIndex = calculateIndexToFocus(listState = listState)
            // Endless mode wraps the middle-row index into 0..itemCount-1; with itemCount 12,
            // paddingCount 2 and matchIndex 12000, the result is 2.
            onFocusItem(
                if (isEndless) (paddingCount + matchIndex) % itemCount
                else (paddingCount + matchIndex) % count - paddingCount // 有邊界：要扣掉 paddingCount 才是真實資料索引
            )
            // 已在對齊位置就不要再動，避免跳動
            if (listState.firstVisibleItemScrollOffset != 0) {
                coroutineScope.launch { listState.animateScrollToItem(index = matchIndex, scrollOffset = 0) }
            }
        }
    }

    // 滾動時觸發 haptic
    LaunchedEffect(listState) {
        // Fires once for each change of the first visible index, so it triggers once per row
        // passed while scrolling.
        snapshotFlow { listState.firstVisibleItemIndex }.collect {
            if (selectorOption.selectEffectEnabled) {
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
            }
        }
    }

    Box(
        modifier = modifier.height(listHeight.height).fillMaxWidth(), contentAlignment = Alignment.TopStart
    ) {
        LazyColumn(
            modifier = Modifier
                .height(listHeight.height)
                .fillMaxWidth(),
            state = listState,
            userScrollEnabled = userScrollEnabled
        ) {
            items(if (isEndless) Int.MAX_VALUE else count) { index ->
                val rotation = calculateIndexRotation(
                    focusedIndex = focusedIndex.value,
                    index = index,
                    offset = rowOffset
                )
                // Each row is listHeight / rowsCount tall, which equals itemSize.height.
                Box(
                    modifier = Modifier
                        .height(height = listHeight.height.div(other = rowsCount))
                        .fillMaxWidth()
                        .graphicsLayer { rotationX = rotation }, contentAlignment = Alignment.Center
                ) {
                    if (isEndless) {
                        // 無限滾輪：取模映射 0..(itemCount-1)
                        content((index) % itemCount)
                    } else {
                        // 有邊界：只渲染有效 window，其餘 sentinel 保持空層
                        if (index < paddingCount || index >= paddingCount + itemCount) {
                            // no-op（空層）
                        } else {
                            content((index - paddingCount) % itemCount)
                        }
                    }
                }
            }
        }
        if (selectorOption.enabled) {
            SelectionView(
                modifier = modifier.height(listHeight.height).fillMaxWidth(), option = selectorOption, rowOffset = rowOffset
            )
        }
    }
}

private fun calculateIndexToFocus(listState: LazyListState): Int {
    val firstItemInfo = listState.layoutInfo.visibleItemsInfo.firstOrNull()
    // Before the first layout there is no item info yet; the state already holds the start index.
    val currentIndex = firstItemInfo?.index ?: listState.firstVisibleItemIndex
    return when {
        firstItemInfo == null -> currentIndex                       // 尚未測量
        firstItemInfo.offset == 0 -> currentIndex                   // 已完全對齊
        // Snaps forward once the first item is scrolled past 30% of its own height in pixels; for
        // an item 250 px tall the threshold is an offset of -75.
        firstItemInfo.offset <= -firstItemInfo.size * 3 / 10 -> currentIndex + 1 // 已越過 30%，滾到下一個
        else -> currentIndex                                        // 回到當前
    }
}

@Composable
private fun calculateIndexRotation(
    focusedIndex: Int, index: Int, offset: Int
): Float {
    // 與焦點的距離越遠，X 軸旋轉角度越大
    return (offset * 6 + 1).toFloat() * (focusedIndex - index)
}
