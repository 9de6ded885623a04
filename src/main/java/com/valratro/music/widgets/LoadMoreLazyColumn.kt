/*
 * Shows a paged Flow as a LazyColumn with pull-to-refresh, swapping in an error page or an empty
 * page according to the Paging refresh state. The flow is collected into LazyPagingItems, which
 * drives every branch: its refresh state sets the refreshing flag read by the indicator, its item
 * count chooses between the empty page and the list, and its append state chooses the footer.
 * Refreshes come from the pull gesture, the retry callbacks, a change of request, and resume when
 * enabled.
 */
package com.valratro.music.widgets

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.itemKey
import com.valratro.music.extensions.msg
import com.valratro.music.ui.theme.customColorTheme
import kotlinx.coroutines.flow.Flow

/**
 * Shared default passed as footerState when the caller gives none.
 */
val defaultFooterState = FooterState(true, true, true)

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun <T : Any> LoadMoreLazyColumn(
    request: Flow<PagingData<T>>,
    needOnResumeRefresh: Boolean = false,//在onresume时是否刷新
    isShow: Boolean = true,//是否显示内容
    modifierLazyColumn: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    modifierBox: Modifier = Modifier.fillMaxSize(),
    footerState: FooterState = defaultFooterState,
    header: (@Composable () -> Unit)? = null,
    stickyHeader: (@Composable () -> Unit)? = null,
    item: @Composable LazyItemScope.(list: List<T>, item: T?) -> Unit,
) {
    if (isShow) Box(modifierBox) {
        val collectAsLazyPagingItems = request.collectAsLazyPagingItems()
        val rememberLazyColumnListState = collectAsLazyPagingItems.rememberLazyColumnListState()
        // Starts true, then is overwritten from the refresh load state on every composition of the
        // branches below, so the indicator follows Paging rather than the gesture.
        val isRefreshing = rememberSaveable { mutableStateOf(true) }
        // A pull only asks Paging to refresh; the indicator turns on once the refresh state
        // becomes Loading.
        val state = rememberPullRefreshState(isRefreshing.value, {
            collectAsLazyPagingItems.refresh()
        })
        LifecycleEffect(
            onResume = {
                if (needOnResumeRefresh) collectAsLazyPagingItems.refresh()
            }
        )
        // Keyed on the flow instance, so a refresh runs on first composition and again whenever
        // the caller passes a different flow.
        LaunchedEffect(request) {
            collectAsLazyPagingItems.refresh()
        }
        // An Error refresh replaces both the list and the indicator with an error page whose retry
        // refreshes again.
        when (val refresh = collectAsLazyPagingItems.loadState.refresh) {
            is LoadState.Error -> {
                isRefreshing.value = false
                ErrorPage(refresh.error.msg) {
                    collectAsLazyPagingItems.refresh()
                }
            }

            else -> {
                // Loading gives true and NotLoading gives false, which is also what stops the
                // indicator after a pull.
                isRefreshing.value = refresh == LoadState.Loading
                Box(modifierBox) {
                    // pullRefresh is attached only to the LazyColumn, so with zero items the empty
                    // page's own callback is the way to refresh; its text reads as loading while a
                    // refresh runs and as no data otherwise.
                    if (collectAsLazyPagingItems.itemCount == 0) {
                        val tips = if (isRefreshing.value) "加载中" else "暂无数据"
                        EmptyPage(msg = tips) {
                            collectAsLazyPagingItems.refresh()
                        }
                    } else {
                        LazyColumn(
                            modifier = modifierLazyColumn.pullRefresh(state),
                            state = rememberLazyColumnListState,
                            contentPadding = contentPadding
                        ) {
                            // Header, sticky header and footer use fixed string keys so they keep
                            // their identity as paged items shift.
                            header?.let { header ->
                                item(key = "header") {
                                    header()
                                }
                            }
                            stickyHeader?.let { stickyHeader ->
                                stickyHeader(key = "stickyHeader") {
                                    stickyHeader()
                                }
                            }
                            items(collectAsLazyPagingItems.itemCount, key = collectAsLazyPagingItems.itemKey()) {
                                // Indexing through the get operator tells Paging which item is
                                // shown, which is what triggers append loads near the end; the
                                // element can be null for a placeholder, and the first argument is
                                // the list of currently loaded items.
                                item(collectAsLazyPagingItems.itemSnapshotList.items, collectAsLazyPagingItems[it])
                            }
                            footer(collectAsLazyPagingItems, footerState)
                        }
                    }
                    PullRefreshIndicator(
                        isRefreshing.value,
                        state,
                        Modifier.align(Alignment.TopCenter),
                        contentColor = customColorTheme.current.blackAndWhite
                    )
                }
            }
        }
    } else {
        // Hidden content still keeps a box with the same modifier, and no flow is collected.
        Box(modifierBox)
    }
}

/**
 * Adds one footer item whose content follows the append state; when the matching flag is off the
 * item stays empty. NotLoading shows the succeed item whether or not the end was reached.
 */
private fun <T : Any> LazyListScope.footer(
    collectAsLazyPagingItems: LazyPagingItems<T>,
    footerState: FooterState,
) {
    item(key = "footer") {
        when (collectAsLazyPagingItems.loadState.append) {
            is LoadState.Loading -> if (footerState.showLoading) {
                LoadLoadingItem()
            }

            is LoadState.NotLoading -> if (footerState.showSucceed) {
                LoadSucceedItem()
            }

            is LoadState.Error -> if (footerState.showError) {
                LoadErrorItem(collectAsLazyPagingItems = collectAsLazyPagingItems)
            }
        }
    }
}

/**
 * While there are no items, a plain state at index 0, remembered per LazyPagingItems, is returned
 * and rememberLazyListState is not called, so the saveable list state is only created once items
 * exist and is dropped again if the count returns to zero.
 */
@Composable
fun <T : Any> LazyPagingItems<T>.rememberLazyColumnListState(): LazyListState {
    return when (itemCount == 0) {
        true -> remember(this) { LazyListState(0, 0) }
        else -> rememberLazyListState()
    }
}
