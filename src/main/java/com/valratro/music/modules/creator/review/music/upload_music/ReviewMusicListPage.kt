/*
 * Shows a creator's music submissions for one review status as a pull-to-refresh list. The page
 * gets a view model keyed by the status name, so each status has its own instance. It collects
 * that model's loading flag and music list as state, and loads data through initData in three
 * places: on first composition, on pull, and from the empty page. ApprovedItem draws approved
 * rows, while RejectedItem draws both pending and rejected rows. Only rejected rows add the reject
 * reason and an edit button that navigates to the upload route with the item serialized to JSON
 * and encoded.
 */
package com.valratro.music.modules.creator.review.music.upload_music

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.valratro.music.bean.MusicReviewModel
import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.extensions.encodeString
import com.valratro.music.extensions.toJson
import com.valratro.music.modules.creator.review.album.ReviewStatus
import com.valratro.music.ui.theme.BLUE
import com.valratro.music.ui.theme.Black333
import com.valratro.music.ui.theme.Black666
import com.valratro.music.ui.theme.FFD3FFF8
import com.valratro.music.ui.theme.Red
import com.valratro.music.widgets.BaseImage
import com.valratro.music.widgets.BasicButton
import com.valratro.music.widgets.BasicScaffold
import com.valratro.music.widgets.EmptyPage
import com.valratro.music.widgets.HSpacer
import com.valratro.music.widgets.VSpacer

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ReviewMusicListPage(
    controller: NavHostController? = null,
    status: ReviewStatus = ReviewStatus.Pending,
    model: UploadMusicViewModel = hiltViewModel(key = status.name),
) {
    // Local flag that drives only the pull indicator. The refresh lambda sets it true before
    // calling initData and false right after that call returns, while the loading overlay follows
    // the model's isLoading separately.
    val refreshing = remember { mutableStateOf(false) }
    // Collected with lifecycle awareness, so updates stop being collected while the page's
    // lifecycle is below the started state.
    val isLoading by model.isLoading.collectAsStateWithLifecycle()
    val musicList by model.reviewMusicList.collectAsStateWithLifecycle()
    val pullRefreshState = rememberPullRefreshState(refreshing.value, {
        refreshing.value = true
        initData(model, status)
        refreshing.value = false
    })
    // Keyed on Unit, so the effect loads once when the page enters composition and does not reload
    // on recomposition.
    LaunchedEffect(Unit) {
        initData(model, status)
    }
    // The scaffold content scope accepts a two-dimensional alignment, which lets the indicator
    // below sit at the top center over the list.
    BasicScaffold(isLoading) {
        // The pullRefresh modifier is attached only to the list. When the list is empty, pulling
        // does nothing, and EmptyPage's lambda is the way to reload.
        if (musicList.isNotEmpty()) {
            LazyColumn(modifier = Modifier
                .pullRefresh(pullRefreshState)
                .fillMaxSize()
                .padding(horizontal = 10.dp)
            ) {
                // The lambda receives the zero-based row index; ApprovedItem uses it as the
                // displayed rank.
                items(musicList.size) {
                    //根据枚举类型进行不同状态的音乐 item
                    when (status) {
                        ReviewStatus.Approved -> ApprovedItem(
                            musicList[it],
                            it
                        )
                        // No controller is passed here, and the status is Pending, so RejectedItem
                        // skips the reject reason and edit button.
                        ReviewStatus.Pending -> RejectedItem(
                            model = musicList[it],
                            status = ReviewStatus.Pending
                        )
                        ReviewStatus.Rejected -> RejectedItem(
                            controller,
                            musicList[it],
                            ReviewStatus.Rejected
                        )
                    }
                }
            }
        } else {
            //展示空页面
            EmptyPage { initData(model, status) }
        }
        //刷新组件
        PullRefreshIndicator(
            refreshing.value,
            pullRefreshState,
            Modifier.align(Alignment.TopCenter),
            contentColor = BLUE
        )
    }
}

/**
 * Draws one approved row with three texts spread across the width: rank, name and play count.
 */
@Composable
private fun ApprovedItem(model: MusicReviewModel, index: Int) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 5.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(FFD3FFF8)
            .padding(10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Converts the index to a 1-based rank, so index 0 shows "1" and index 4 shows "5".
        Text(text = (index + 1).toString())
        Text(text = model.name)
        Text(text = model.playCount.toString())
    }
}

/**
 * Draws a card with the song name, submission time, album names and cover. When status is
 * Rejected, it also shows the reject reason and an edit button.
 */
@Composable
private fun RejectedItem(
    controller: NavHostController? = null,
    model: MusicReviewModel,
    status: ReviewStatus = ReviewStatus.Pending
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 5.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(FFD3FFF8)
            .padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(text = "音乐：${model.name}")
        VSpacer(5.dp)
        HorizontalDivider()
        VSpacer(5.dp)
        // Span colors override the Text color passed below, so the label shows in Black333 and the
        // time value in Black666.
        val creationTime = buildAnnotatedString {
            withStyle(style = SpanStyle(color = Black333)) {
                append("提交时间：")
            }
            withStyle(style = SpanStyle(color = Black666)) {
                append(model.creationTime)
            }
        }
        Text(text = creationTime, color = Black333)
        VSpacer(10.dp)
        // Each album name is prefixed with a space. For example, albums "A" and "B" give " A B",
        // and an empty album list gives an empty string, so only the label shows.
        val albumsName = model.albums.map { it.name }
        var albums = ""
        for (albumName in albumsName) {
            albums += " $albumName"
        }
        val albumStr = buildAnnotatedString {
            withStyle(style = SpanStyle(color = Black333)) {
                append("专辑：")
            }
            withStyle(style = SpanStyle(color = Black666)) {
                append(albums)
            }
        }
        Text(text = albumStr, color = Black666)
        VSpacer(10.dp)
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            Text(text = "歌曲封面:", color = Black333)
            HSpacer(10.dp)
            BaseImage(
                model = model.coverFile?.realFilePath,
                modifier = Modifier.size(50.dp)
            )
        }
        // Four separate checks share one condition and keep this order: spacer, reason, spacer,
        // button.
        if (status == ReviewStatus.Rejected) {
            VSpacer(10.dp)
        }
        if (status == ReviewStatus.Rejected) {
            val rejectContentStr = buildAnnotatedString {
                withStyle(style = SpanStyle(color = Black333)) {
                    append("驳回理由：")
                }
                // A null reason becomes an empty string, so the label still renders alone. This
                // text has no span style, so it takes the Text's Red color, while the label span
                // stays Black333.
                append(model.musicAuthDetail.rejectReason ?: "")
            }
            Text(text = rejectContentStr, color = Red)
        }
        if (status == ReviewStatus.Rejected) {
            VSpacer(10.dp)
        }
        if (status == ReviewStatus.Rejected) {
            BasicButton(
                text = "去修改",
                modifier = Modifier
                    .align(Alignment.End)
                    .clickableWithoutIndication {
                        // The whole model is serialized with toJson, then encodeString is applied
                        // before placing it in the route. If controller is null, the click does
                        // nothing.
                        controller?.navigate("UPLOAD_MUSIC/${model.toJson.encodeString}")
                    },
                width = 99.dp
            )
        }
    }
}

/**
 * Every load path goes through here and passes the status as a string to the model's request.
 */
private fun initData(model: UploadMusicViewModel, status: ReviewStatus) {
    model.personalReviewMusicList(status.toString())
}
