/*
 * Builds a screen inside BasicScaffold with a single LazyColumn: a top item from Item(), a pinned
 * two-tab row, then content chosen by the selected tab. The selected index lives in remembered int
 * state. Clicking a tab writes that index, and the list recomposes. Index 0 shows BaiKey(), and
 * index 1 shows 100 identical placeholder rows. The tab indicator reads the same state, so the
 * highlight and the visible content always match.
 */
package com.valratro.music.modules.album.author

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Divider
import androidx.compose.material.ScrollableTabRow
import androidx.compose.material.Tab
import androidx.compose.material.TabRowDefaults
import androidx.compose.material.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.valratro.music.ui.theme.black333
import com.valratro.music.ui.theme.grey
import com.valratro.music.ui.theme.light_grey
import com.valratro.music.ui.theme.white
import com.valratro.music.widgets.BasicScaffold

/**
 * The opt-in is required because stickyHeader is an experimental foundation API.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun AuthorPage() {
    // Only the tab click handler writes this state, and it only ever stores 0 or 1.
    var selectIndex by remember {
        mutableIntStateOf(0)
    }
    BasicScaffold {
        LazyColumn {
            item {
                Item()
            }
            // Tab bar stays pinned while the list scrolls
            stickyHeader {
                // The indicator looks up tabPositions[selectIndex]. This stays in bounds because
                // the row always has exactly two tabs, matching the two values selectIndex can
                // take.
                ScrollableTabRow(
                    selectedTabIndex = selectIndex,
                    modifier = Modifier.height(40.dp),
                    backgroundColor = white,
                    contentColor = black333,
                    edgePadding = 0.dp,
                    indicator = { tabPositions ->
                        TabRowDefaults.Indicator(
                            modifier = Modifier.tabIndicatorOffset(tabPositions[selectIndex])
                        )
                    },
                    divider = {
                        Divider(
                            modifier = Modifier.width(1.dp),
                            color = light_grey
                        )
                    }
                ) {
                    (0..1).forEach { index ->
                        Tab(
                            selected = index == selectIndex,
                            onClick = {
                                selectIndex = index
                            },
                            modifier = Modifier.height(40.dp)
                        ) {
                            // Index 0 gets the "百科" label and every other index gets "专辑", so the
                            // labels follow the same 0/1 split as the content below.
                            Text(if (index == 0) "百科" else "专辑")
                        }
                    }
                }
            }

            // These are two separate checks rather than an if/else, but since selectIndex is only
            // 0 or 1, exactly one branch adds items.
            if (selectIndex == 0) {
                item {
                    BaiKey()
                }
            }

            if (selectIndex == 1) {
                // Emits 100 rows that ignore their index, so every row is the same grey layout.
                items(100) {
                    Column {
                        // A full-width grey block, 120dp tall, sits above each row's
                        // image-and-text line.
                        Spacer(
                            modifier = Modifier
                                .height(120.dp)
                                .fillMaxWidth()
                                .background(grey)
                        )

                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // A 100dp by 100dp grey square sits left of the text, with the text
                            // centred on it vertically.
                            Spacer(
                                modifier = Modifier
                                    .height(100.dp)
                                    .width(100.dp)
                                    .background(grey)
                            )
                            Column {
                                // The title and date texts are fixed strings, not read from any
                                // data.
                                Text("这里是专辑名称")
                                Spacer(modifier = Modifier.height(4.dp))
                                Text("这里是专辑日期")
                            }
                        }

                    }
                }
            }
        }
    }
}
