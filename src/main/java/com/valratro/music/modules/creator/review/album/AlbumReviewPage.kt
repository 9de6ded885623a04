/*
 * Shows a screen with three tabs above a horizontal pager, where each page lists albums in one
 * review status. The pager state is the single record of which tab is selected: the tab row reads
 * its current page to highlight a tab, and a tab click scrolls the pager. This keeps swiping and
 * tapping in sync. Each page hands the shared navController and a fixed ReviewStatus to
 * AlbumReviewListPage.
 */
package com.valratro.music.modules.creator.review.album

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Tab
import androidx.compose.material.Text
import androidx.compose.material3.TabRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavHostController
import com.valratro.music.modules.collection.CollectionViewModel
import com.valratro.music.ui.theme.FF00ECC7
import com.valratro.music.ui.theme.Black333
import com.valratro.music.widgets.BasicAppBar
import com.valratro.music.widgets.BasicScaffold
import com.valratro.music.widgets.VSpacer
import kotlinx.coroutines.launch

@Composable
@ExperimentalFoundationApi
fun ReviewAlbumPage(
    navController: NavHostController? = null,
    viewModel: CollectionViewModel = hiltViewModel(),
) {
    // Titles are listed in page order, so indexes 0, 1 and 2 line up with the Approved, Pending
    // and Rejected branches of the pager below; reordering one list means reordering the other.
    val tabs = listOf("已上架", "审核中", "未通过")
    val coroutineScope = rememberCoroutineScope()

    // The page count is fixed at 3 and must equal the number of tab titles, or a tab could point
    // at a page that does not exist.
    val pagerState = rememberPagerState(pageCount = { 3 })
    BasicScaffold(
        topAppBar = {
            BasicAppBar(
                title = "我的专辑",
                showDivider = false,
                onNavigationClick = { navController?.popBackStack() }
            )
        },
        content = {
            Column {
                Column {
                    VSpacer(10.dp)
                    // The built-in indicator and divider are replaced with empty lambdas because
                    // each tab draws its own underline instead.
                    TabRow(
                        selectedTabIndex = pagerState.currentPage,
                        containerColor = MaterialTheme.colors.background,
                        indicator = { },
                        divider = { }
                    ) {
                        tabs.forEachIndexed { index, title ->
                            Tab(
                                selected = index == pagerState.currentPage,
                                onClick = {
                                    coroutineScope.launch {
                                        // scrollToPage is a suspending call, so it runs in the
                                        // coroutine scope remembered by this composition, and it
                                        // jumps straight to the page without animating.
                                        pagerState.scrollToPage(index)
                                    }
                                },
                                modifier = Modifier.height(40.dp),
                                selectedContentColor = FF00ECC7,
                                unselectedContentColor = Black333
                            ) {
                                Text(text = title)
                                // Only the tab that matches the current page gets a visible line;
                                // the other tabs still draw a transparent 25 dp line, so every tab
                                // keeps the same height.
                                val lineColor =
                                    if (index == pagerState.currentPage) FF00ECC7 else Color.Transparent
                                Divider(
                                    modifier = Modifier.width(25.dp),
                                    thickness = 2.dp,
                                    color = lineColor,
                                )
                            }
                        }
                    }
                    // weight(1f) gives the pager whatever height is left in the column after the
                    // spacer and the tab row. beyondViewportPageCount = 3 keeps the off-screen
                    // pages composed instead of disposing them when they leave the viewport.
                    HorizontalPager(
                        state = pagerState,
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth()
                            .padding(top = 10.dp),
                        beyondViewportPageCount = 3
                    ) { pageIndex ->
                        when (pageIndex) {
                            0 -> AlbumReviewListPage(
                                navController,
                                status = ReviewStatus.Approved,
                            )
                            1 -> AlbumReviewListPage(
                                navController,
                                status = ReviewStatus.Pending,
                            )
                            2 -> AlbumReviewListPage(
                                navController,
                                status = ReviewStatus.Rejected,
                            )
                            else -> {
                            }
                        }
                    }
                }
            }
        }
    )
}
