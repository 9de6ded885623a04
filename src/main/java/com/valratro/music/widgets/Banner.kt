/*
 * Shows the list in a horizontal pager that seems endless, because a huge page range is mapped
 * back onto the list, and it moves forward one page every interval. A press on the pager changes a
 * shared flag, which pauses the automatic movement until the press is released.
 */
package com.valratro.music.widgets

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun <T> Banner(
    modifier: Modifier = Modifier,
    banners: List<T>,
    interval: Long = 4000L,
    item: @Composable (T) -> Unit
) {

    // Near-endless page count, starting in the middle so the banner can be swiped both ways
    val pagerState = rememberPagerState(pageCount = { Int.MAX_VALUE }, initialPage = Int.MAX_VALUE / 2)
    val scope = rememberCoroutineScope()

    var isAutoScrollEnabled by remember { mutableStateOf(true) }

    // The flag is a key, so each press cancels the running loop even during a delay. Each release
    // starts the loop again, and it waits a full interval before the next move.
    LaunchedEffect(pagerState, isAutoScrollEnabled) {
        if (!isAutoScrollEnabled) return@LaunchedEffect
        
        delay(interval)
        while (true) {
            // The scroll runs in the composition scope, so the loop does not wait for the
            // animation. Restarting this effect does not cancel a scroll that is already moving.
            scope.launch {
                pagerState.animateScrollToPage(pagerState.currentPage + 1)
            }
            if (!isAutoScrollEnabled) return@LaunchedEffect
            delay(interval)
        }
    }

    HorizontalPager(
        state = pagerState,
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .pointerInput(Unit) {
                // Pause auto scrolling while the banner is held down
                detectTapGestures(
                    onPress = {
                        isAutoScrollEnabled = false
                        tryAwaitRelease()
                        isAutoScrollEnabled = true
                    }
                )
            }
    ) {
        Box(modifier, contentAlignment = Alignment.Center) {
            // The list must not be empty, or the modulo throws. With 3 banners, the start page
            // 1073741823 gives index 0.
            val banner = banners[it % banners.size]
            item(banner)
        }
    }
}
