/*
 * Collects a paged flow and shows it as a fixed-column grid with pull-to-refresh. The refresh load
 * state chooses between a full error page, an empty page and the grid. The grid puts an optional
 * full-width header first, then one cell per item, then a full-width footer chosen by the append
 * load state. A local refreshing flag is rewritten on each composition from the refresh state.
 * That flag drives both the pull-refresh state and its indicator, so the spinner follows actual
 * loading rather than the gesture.
 */
package com.sj56.rf.widgets.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Text
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.itemKey

import com.valratro.music.extensions.getMsg
import com.valratro.music.widgets.EmptyPage
import com.valratro.music.widgets.ErrorPage
import com.valratro.music.widgets.LoadErrorItem

import kotlinx.coroutines.flow.Flow

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun <T : Any> LoadMoreLazyVerticalGrid(
    request: Flow<PagingData<T>>,
    modifier: Modifier = Modifier,
    onRefresh: (() -> Unit)? = null,
    header: (@Composable () -> Unit)? = null,
    cellsCount: Int = 2,
    arrangementSpace: Arrangement.HorizontalOrVertical = Arrangement.spacedBy(0.dp),
    item: @Composable (T) -> Unit,
) {
    val items = request.collectAsLazyPagingItems()
    // Only the refresh state decides which page is shown; append progress is handled by the footer
    // alone.
    val loadState = items.loadState.refresh
    val refreshing = remember { mutableStateOf(false) }
    // Keyed on onRefresh so the lambda is rebuilt only when the callback changes; with a null
    // callback a pull does nothing, and the indicator spins only if the caller's callback leads
    // paging into a Loading refresh.
    val onRefreshAction: () -> Unit = remember(onRefresh) {
        { onRefresh?.invoke() }
    }
    val pullRefreshState = rememberPullRefreshState(
        refreshing = refreshing.value,
        onRefresh = onRefreshAction,
    )
    when (loadState) {
        is LoadState.Error -> {
            // Cleared so the indicator is stopped while the error page shows; its retry calls
            // items.refresh() directly rather than onRefresh.
            refreshing.value = false
            ErrorPage(msg = loadState.error.getMsg()) {
                items.refresh()
            }
        }

        is LoadState.Loading, is LoadState.NotLoading -> {
            // E.g. a first load with no items yet gives true, so the empty page reads "加载中"; once
            // it finishes with nothing, NotLoading gives false and it reads "暂无数据".
            refreshing.value = when (loadState) {
                is LoadState.Loading -> true
                is LoadState.NotLoading -> false
                else -> throw IllegalArgumentException()
            }

            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart,
            ) {
                // The empty page has no pullRefresh modifier and does not get the caller's
                // modifier, so its callback is the only way to reload from this state.
                if (items.itemCount == 0) {
                    EmptyPage(msg = if (refreshing.value) "加载中" else "暂无数据") {
                        items.refresh()
                    }
                } else
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(cellsCount),
                        modifier = modifier
                            .pullRefresh(pullRefreshState),
                        verticalArrangement = arrangementSpace,
                        horizontalArrangement = arrangementSpace,
                    ) {
                        if (header != null)
                            // Spans all cellsCount columns so the header takes a whole row.
                            item(key = "header", span = { GridItemSpan(cellsCount) }) {
                                header()
                            }
                        // Reading items[it] also tells paging which index was reached, which is
                        // what brings in further pages; null entries draw nothing but still take a
                        // cell.
                        items(count = items.itemCount, key = items.itemKey()) {
                            items[it]?.let { item(it) }
                        }
                        footer(items, span = { GridItemSpan(cellsCount) })
                    }
                // Placed last in the Box so it is drawn above the grid or the empty page.
                PullRefreshIndicator(
                    refreshing = refreshing.value,
                    state = pullRefreshState,
                    modifier = Modifier.align(Alignment.TopCenter)
                )
            }
        }
    }
}

@Composable
private fun <T : Any> rememberLazyVerticalGridState(items: LazyPagingItems<T>): LazyGridState {
    // While empty, hands out a state at the first item, kept per items instance; once items exist,
    // the saveable state from rememberLazyGridState is used instead.
    return if (items.itemCount == 0)
        remember(items) { LazyGridState(0, 0) }
    else
        rememberLazyGridState()
}

private fun <T : Any> LazyGridScope.footer(
    items: LazyPagingItems<T>,
    span: (LazyGridItemSpanScope.() -> GridItemSpan)? = null,
) {
    // Each append state has its own key, so the footer is swapped rather than reused when the
    // state changes; all three share the caller's span.
    when (val state = items.loadState.append) {
        is LoadState.NotLoading -> {
            // 没有更多数据不显示底部加载中
            item(key = "foot_succeed", span = span) {
            }
        }

        is LoadState.Error -> {
            item(key = "foot_error", span = span) {
                LoadErrorItem(items)
            }
        }

        is LoadState.Loading -> {
            item(key = "foot_loading", span = span) {
                Text(
                    modifier = Modifier.fillMaxWidth(),
                    color = Color.Gray,
                    text = "加载中",
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}
