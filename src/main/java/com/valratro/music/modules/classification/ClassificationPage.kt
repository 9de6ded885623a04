/*
 * Shows a category browser: a scrollable row of category-name tabs above a horizontal pager, where
 * each page is a ClassificationDetailListPage for one category id, with the play control bar
 * below. The categories come from viewModel.classificationModel and are loaded by classify() when
 * the page first composes and again on pull-to-refresh. The selected tab index lives in
 * viewModelCommon.classificationPageIndex. Tapping a tab writes it there and animates the pager,
 * and on entry the pager jumps back to the stored index. Once categories exist, navController must
 * be non-null, because every pager page force-unwraps it.
 */
package com.valratro.music.modules.classification

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.areNavigationBarsVisible
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ScrollableTabRow
import androidx.compose.material.Tab
import androidx.compose.material.Text
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.valratro.music.modules.CommonViewModel
import com.valratro.music.modules.collection.CollectionViewModel
import com.valratro.music.ui.theme.BLUE
import com.valratro.music.ui.theme.FF00ECC7
import com.valratro.music.ui.theme.black333
import com.valratro.music.widgets.BasicScaffold
import com.valratro.music.widgets.PlayControlWidget
import com.valratro.music.widgets.VSpacer
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterialApi::class, ExperimentalLayoutApi::class)
@Composable
fun ClassificationPage(
    navController: NavHostController? = null,
    viewModel: ClassificationViewModel = hiltViewModel(),
    viewModelCollection: CollectionViewModel = hiltViewModel(),
    viewModelCommon: CommonViewModel
) {
    // Drives the BasicScaffold loading state, which is separate from the pull-to-refresh flag
    // below.
    val isLoading by viewModel.isLoading().collectAsStateWithLifecycle()
    // Stays null until the model emits, and while null only the spacer and the play control are
    // drawn.
    val classifications = viewModel.classificationModel.collectAsStateWithLifecycle().value
    val scope = rememberCoroutineScope()
    // Local flag used only by the refresh indicator; it is not tied to isLoading.
    val isRefreshing = remember { mutableStateOf(false) }
    // 当前位置
    val currentPosition = viewModelCommon.classificationPageIndex.collectAsStateWithLifecycle()
    // The pager reads the page count through this lambda, so it follows the current list: a null
    // model gives 0 pages, and 5 items give pages 0 to 4.
    val pagerState = rememberPagerState(pageCount = { classifications?.items?.size ?: 0 })
    val context = LocalContext.current
    val pullRefreshState = rememberPullRefreshState(
        refreshing = isRefreshing.value,
        onRefresh = ({
            // The flag goes true before classify() and false only after that call returns, so the
            // indicator spans the whole reload.
            scope.launch {
                isRefreshing.value = true
                viewModel.classify()
                isRefreshing.value = false
            }
        })
    )
    // Keyed on Unit, so it runs once each time the page enters composition: it loads the
    // categories, then restores the saved page index.
    LaunchedEffect(Unit) {
        viewModel.classify()
        pagerState.scrollToPage(currentPosition.value)
    }
    BasicScaffold(
        isLoading = isLoading,
    ) {
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .padding(bottom = 56.dp)
                .let {
                    // The bottom 56dp padding is applied first, and navigation-bar insets are
                    // added on top only while those bars are visible.
                    if (WindowInsets.areNavigationBarsVisible) {
                        it.padding(WindowInsets.navigationBars.asPaddingValues())
                    } else {
                        it
                    }
                }
        ) {
            // weight(1f) gives the tabs and pager all the height left after the play control takes
            // its natural size.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .pullRefresh(pullRefreshState)
            ) {
                VSpacer(10.dp)
                if (classifications != null) {
                    // selectedTabIndex follows pagerState.currentPage, so a swipe also moves the
                    // tab selection. Indicator and divider are empty, so a selected tab differs
                    // only by colour (FF00ECC7 versus black333).
                    ScrollableTabRow(
                        selectedTabIndex = pagerState.currentPage,
                        modifier = Modifier
                            .height(40.dp),
                        backgroundColor = Color.Transparent,
                        contentColor = black333,
                        edgePadding = 0.dp,
                        indicator = {},
                        divider = {}
                    ) {
                        // Each tap stores the index in the common view model before starting the
                        // animation, so the stored index is set even if the scroll is interrupted.
                        for (index in 0 until classifications.items.size) {
                            val isSelected = index == pagerState.currentPage
                            Tab(
                                selected = isSelected,
                                onClick = {
                                    viewModelCommon.setClassificationPageIndex(index)
                                    scope.launch {
                                        pagerState.animateScrollToPage(index)
                                    }
                                },
                                modifier = Modifier
                                    .height(40.dp),
                                selectedContentColor = FF00ECC7,
                                unselectedContentColor = black333
                            ) {
                                Text(
                                    text = classifications.items[index].name,
                                )
                            }
                        }
                    }
                    // 初始化全部分类
                    val state =
                        remember { mutableStateListOf<Any?>().apply {
                            // Calls classifyDetailList once per category, passing "" and the
                            // category id. Because remember has no key, a refresh that changes the
                            // items does not run this again.
                            addAll(classifications.items.map { viewModel.classifyDetailList("", it.id)})
                        } }
                    Box(
                        modifier = Modifier.weight(1f)
                    ) {
                        // beyondViewportPageCount = 20 keeps up to 20 pages on each side composed,
                        // so with 21 or fewer categories every page stays alive while swiping.
                        HorizontalPager(
                            state = pagerState,
                            modifier = Modifier
                                .pullRefresh(pullRefreshState),
                            beyondViewportPageCount = 20
                        ) { pageIndex ->
                            val categoryId = classifications.items[pageIndex].id
                            // 品类推荐列表
                            ClassificationDetailListPage(
                                categoryId,
                                viewModel,
                                viewModelCommon,
                                viewModelCollection,
                                navController!!
                            )
                        }
                        // Placed inside the Box after the pager, so it draws over the pager's top
                        // centre.
                        PullRefreshIndicator(
                            refreshing = isRefreshing.value,
                            state = pullRefreshState,
                            modifier = Modifier.align(Alignment.TopCenter),
                            contentColor = BLUE
                        )
                    }
                }
            }
            Box(
                modifier = Modifier.padding(horizontal = 15.dp)
            ) {
                // Sits outside the weighted column, so the play control stays visible whether or
                // not categories have loaded.
                PlayControlWidget(viewModelCommon, navController = navController)
            }
        }
    }
}
