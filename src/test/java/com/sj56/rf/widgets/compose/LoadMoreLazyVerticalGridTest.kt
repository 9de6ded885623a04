/*
 * Checks LoadMoreLazyVerticalGrid against a real Pager. A fake source serves three pages of two
 * titles. The test waits for the first page beside the header, then for the sixth title, which
 * only arrives after the grid has asked for pages 2 and 3.
 */
package com.sj56.rf.widgets.compose

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.material.Text
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.runComposeUiTest
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.test.core.app.ApplicationProvider
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LoadMoreLazyVerticalGridTest {

    /** Pages of two numbered songs, three pages in all. */
    private class SongPages : PagingSource<Int, String>() {
        /**
         * With no refresh key, a refresh starts again from the null key, which load treats as page
         * 1.
         */
        override fun getRefreshKey(state: PagingState<Int, String>): Int? = null
        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, String> {
            // Page n holds songs 2n-1 and 2n, so page 3 ends with song 6 and its null nextKey
            // stops appending.
            val page = params.key ?: 1
            return LoadResult.Page(
                data = listOf("song ${page * 2 - 1}", "song ${page * 2}"),
                prevKey = null,
                nextKey = if (page < 3) page + 1 else null
            )
        }
    }

    @Before
    fun registerHostActivity() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        // runComposeUiTest starts a ComponentActivity, which Robolectric's package manager must
        // know in order to resolve it.
        shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
    }

    @Test
    fun showsTheItemsOfTheLoadedPages() = runComposeUiTest {
        // Loads of two with a prefetch distance of 1: showing the second of two items already asks
        // for the next page.
        val flow = Pager(PagingConfig(pageSize = 2, initialLoadSize = 2, prefetchDistance = 1)) { SongPages() }.flow
        setContent {
            LoadMoreLazyVerticalGrid(request = flow, header = { Text("songs") }) { Text(it) }
        }
        // Paging loads after the first composition, so the items are awaited before any assertion.
        waitUntil { onAllNodesWithText("song 1").fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("songs").assertIsDisplayed()
        onNodeWithText("song 1").assertIsDisplayed()
        onNodeWithText("song 2").assertIsDisplayed()
        // The grid has room for more, so the next pages are appended up to the last one.
        waitUntil { onAllNodesWithText("song 6").fetchSemanticsNodes().isNotEmpty() }
    }
}
