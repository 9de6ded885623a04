/*
 * Moves the pager to the given page immediately, without animation.
 */
package com.valratro.music.modules.collection

import androidx.compose.foundation.pager.PagerState

suspend fun scrollPagerToIndex(state: PagerState, index: Int) {
    state.scrollToPage(index)
}
