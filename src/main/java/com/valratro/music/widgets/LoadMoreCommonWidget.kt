/*
 * Composables for the states a paged list can show: full-page empty and error screens, and footer
 * rows for loading, finished and failed-with-retry. Each one only draws; the caller picks which to
 * show from its own load state. Taps go through `clickableWithoutIndication`, and only
 * `LoadErrorItem` acts on the paging data itself.
 */
package com.valratro.music.widgets

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.compose.LazyPagingItems

import com.valratro.music.R
import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.ui.theme.BLUE
import com.valratro.music.ui.theme.Black999

@Composable
fun EmptyPage(
    modifier: Modifier = Modifier.fillMaxSize(),
    msg: String = "暂无数据",
    onClick: (() -> Unit)? = null
) {
    // The caller's modifier gets the click handler added to it. With a null `onClick` the safe
    // call turns a tap into a no-op rather than a crash.
    Column(
        modifier = modifier.clickableWithoutIndication { onClick?.invoke() },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        // 加载中时不显示空数据提示
        if (msg == "加载中") return@Column
        // The column itself aligns to the start, so the image and the text each centre themselves
        // with `align`.
        Image(
            painter = painterResource(R.drawable.ic_empty_data),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
        )
        Spacer(modifier = Modifier.height(10.dp))
        Text(
            text = msg,
            modifier = Modifier.align(Alignment.CenterHorizontally),
            color = Black999,
            fontSize = 16.sp
        )
    }
}

/**加载失败显示*/
@Composable
fun ErrorPage(msg:String,onClick: () -> Unit) {
    // Unlike `EmptyPage`, this takes no modifier. It always fills all the space it is given, and
    // the whole area acts as the retry target.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .clickableWithoutIndication { onClick() },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        Icon(
            imageVector = Icons.Default.Warning,
            contentDescription = null,
            modifier = Modifier
                .size(100.dp)
                .align(Alignment.CenterHorizontally),
            tint = BLUE
        )
        Spacer(modifier = Modifier.height(10.dp))
        Text(text = msg, modifier = Modifier.align(Alignment.CenterHorizontally), color = BLUE)
    }
}

/**列表滚动到底部加载状态：loading*/
@Composable
fun LoadLoadingItem() {
    // The 30dp indicator plus 5dp of padding above and below gives 40dp. That matches the fixed
    // 40dp height of the other two footer rows, so the list bottom does not jump when the state
    // changes.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(vertical = 5.dp),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(30.dp),
            color = BLUE,
            strokeWidth = 3.dp
        )
    }

}

/** 列表滚动到底部加载状态：加载完成*/
@Composable
fun LoadSucceedItem() {
    // The fixed 40dp height keeps this row the same size as the loading and error footers.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(40.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(text = "加载完成", color = BLUE)
    }
}


/** 列表滚动到底部加载状态：加载失败，点击重试*/
@Composable
fun <T : Any> LoadErrorItem(collectAsLazyPagingItems: LazyPagingItems<T>) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(40.dp)
            .clickableWithoutIndication {
                // `retry()` asks the Paging library to re-run the load that failed, so the list
                // owner needs no callback of its own.
                collectAsLazyPagingItems.retry()
            },
        contentAlignment = Alignment.Center
    ) {
        Text(text = "点击重试", color = BLUE)
    }
}
