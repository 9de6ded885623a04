/*
 * Shows review results for uploaded music in three tabs, each tab holding a ReviewMusicListPage
 * for one ReviewStatus. One pager state drives both the tab row and the horizontal pager. Tapping
 * a tab animates the pager to that page. Swiping changes currentPage, and that recomposes the tabs
 * with the new selection. Pull-to-refresh is attached to the pager, and its indicator follows the
 * isRefreshing flag.
 */
package com.valratro.music.modules.creator.review.music.upload_music

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.Text
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.valratro.music.modules.creator.review.album.ReviewStatus
import com.valratro.music.ui.theme.FF00C4A1
import com.valratro.music.ui.theme.FF00ECC7
import com.valratro.music.ui.theme.Black333
import com.valratro.music.widgets.BasicAppBar
import com.valratro.music.widgets.BasicScaffold

import kotlinx.coroutines.launch

/**
 * The opt-in is required because the pullrefresh APIs in Compose Material are marked experimental.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ReviewMusicPage(controller: NavHostController? = null) {
    BasicScaffold(
        topAppBar = {
            BasicAppBar(
                title = "音乐审核",
                showDivider = false,
                onNavigationClick = {
                    controller?.popBackStack()
                }
            )
        }
    ) {
        // The page count is fixed at 3. It must match the tab loop range and the branches in the
        // pager's when, so adding a status means changing all three.
        val state = rememberPagerState(pageCount = { 3 })
        // rememberPullRefreshState reads this flag on each recomposition to decide whether to show
        // the refresh indicator.
        val isRefreshing = remember { mutableStateOf(false) }
        val scope = rememberCoroutineScope()

        val pullRefreshState = rememberPullRefreshState(
            refreshing = isRefreshing.value,
            onRefresh = {
                scope.launch {
                    isRefreshing.value = true
                    //TODO 这里执行刷新数据操作

                    isRefreshing.value = false
                }
            }
        )

        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The default indicator and divider are replaced with empty lambdas. Selection is
            // instead drawn by the underline added inside the selected tab.
            TabRow(selectedTabIndex = state.currentPage, modifier = Modifier.height(40.dp), backgroundColor = Color.Transparent, contentColor = Black333, indicator = {}, divider = {}) {
                for (i in 0 until 3) {
                    // currentPage switches to whichever page is nearest the snap position during a
                    // swipe, so the highlight moves before the swipe finishes.
                    Tab(selected = i == state.currentPage,
                        onClick = {
                            scope.launch { state.animateScrollToPage(i) }
                        },
                        modifier = Modifier.height(40.dp),
                        selectedContentColor = FF00ECC7,
                        unselectedContentColor = Black333
                    ) {
                        // For i in 0..2 the else branch is never reached. Index 0 maps to the
                        // approved label, 1 to pending and 2 to rejected, matching the pager
                        // pages.
                        Text(
                            text =
                            when (i) {
                                0 -> {
                                    "已上架"
                                }
                                1 -> {
                                    "审核中"
                                }
                                2 -> {
                                    "未通过"
                                }
                                else -> {
                                    ""
                                }
                            }
                        )
                        if (i == state.currentPage) {
                            // A 40dp-wide, 1dp line appears only under the selected tab, using a
                            // different theme colour from the selected text.
                            HorizontalDivider(modifier = Modifier.width(40.dp), thickness = 1.dp, color = FF00C4A1)
                        }
                    }
                }
            }

            // weight(1f) gives the pager all the height left below the 40dp tab row.
            Box(modifier = Modifier.weight(1f)) {
                // With 3 pages, a beyondViewportPageCount of 3 keeps every page composed, so each
                // list keeps its state across tab switches.
                HorizontalPager(state = state, modifier = Modifier.pullRefresh(pullRefreshState), beyondViewportPageCount = 3) { page ->
                    when (page) {
                        0 -> {
                            ReviewMusicListPage(status = ReviewStatus.Approved)
                        }
                        1 -> {
                            ReviewMusicListPage(status = ReviewStatus.Pending)
                        }
                        2 -> {
                            // Only the rejected list receives the controller, so only that list
                            // can navigate on its own.
                            ReviewMusicListPage(controller = controller, status = ReviewStatus.Rejected)
                        }
                    }
                }
            }
        }
    }
}
