/*
 * Shows the creator's album submissions for one review status as a pull-to-refresh list, loading
 * data through AlbumReviewViewModel and rendering whatever albumReviewViewList emits. A load is
 * started on first composition, on pull and from the empty page's callback, while isLoading drives
 * the scaffold's busy state. Approved albums get a compact cover-and-name row. Pending and
 * rejected albums share a detailed card, and only rejected cards add the reason and an edit button
 * that opens album creation with the album serialized as JSON.
 */
package com.valratro.music.modules.creator.review.album

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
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
import androidx.compose.runtime.setValue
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
import com.valratro.music.bean.album.AlbumReviewModel
import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.extensions.getEncodeString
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
import com.google.gson.Gson

/**
 * The view model is keyed by status.name, so each status (Approved, Pending, Rejected) gets its
 * own instance and list, and the tabs never overwrite each other's data.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun AlbumReviewListPage(controller: NavHostController? = null, status: ReviewStatus,
                        model: AlbumReviewViewModel = hiltViewModel(key = status.name)) {
    // All three load paths go through this helper, so the view model always receives the status in
    // the same string form, its toString() text.
    fun initData(model: AlbumReviewViewModel, status: ReviewStatus) {
        model.personalAlbumList(status = status.toString())
    }

    // This flag only feeds the pull indicator; fetch progress is reported separately through
    // isLoading.
    var refreshing by remember {
        mutableStateOf(false)
    }

    val loading by model.isLoading.collectAsStateWithLifecycle()
    val netData by model.albumReviewViewList.collectAsStateWithLifecycle()
    // Both writes to refreshing happen inside one callback, so the indicator may never be seen as
    // refreshing; the scaffold's loading state is what signals the fetch.
    val pullRefreshState = rememberPullRefreshState(
        refreshing = refreshing,
        onRefresh = {
            refreshing = true
            initData(model, status)
            refreshing = false
        }
    )

    // A Unit key runs this once when the page enters composition, not on every recomposition.
    LaunchedEffect(key1 = Unit) {
        initData(model, status)
    }

    BasicScaffold(isLoading = loading) {

        // Pull-to-refresh is attached only to the list, so on an empty result pulling does nothing
        // and EmptyPage's retry callback is the way to reload.
        if (netData.isNotEmpty()) {
            LazyColumn(
                Modifier
                    .pullRefresh(pullRefreshState)
                    .fillMaxSize()
                    .padding(horizontal = 10.dp),
            ) {
                // With key = null, rows are identified by position, so reordering data moves row
                // state with the index rather than the album.
                items(count = netData.size, key = null, itemContent = {
                    when (status) {
                        ReviewStatus.Approved -> ApprovedItem(netData[it])
                        // Pending albums use the detailed card too; passing the status is what
                        // keeps the rejection-only parts hidden.
                        ReviewStatus.Pending -> RejectedItem(netData[it], ReviewStatus.Pending, controller = controller)
                        ReviewStatus.Rejected -> RejectedItem(netData[it], ReviewStatus.Rejected, controller = controller)
                    }
                })
            }
        } else {
            EmptyPage { initData(model, status) }
        }

        // The indicator sits outside the if/else, so it is drawn at the top in both the list and
        // the empty case.
        PullRefreshIndicator(refreshing, pullRefreshState, Modifier.align(Alignment.TopCenter), contentColor = BLUE)
    }
}

@Composable
private fun ApprovedItem(model: AlbumReviewModel) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 5.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(FFD3FFF8)
            .padding(10.dp),
        Arrangement.SpaceBetween,
        Alignment.CenterVertically
    ) {
        // The cover comes from the album's coverFile.realFilePath, the same source the detailed
        // card uses.
        BaseImage(model.coverFile.realFilePath, Modifier.size(50.dp))
        HSpacer(space = 10.dp)
        Text(text = model.name)
        Spacer(modifier = Modifier.weight(1f))
    }
}

@Composable
private fun RejectedItem(model: AlbumReviewModel, status: ReviewStatus = ReviewStatus.Pending, controller: NavHostController? = null) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 5.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(FFD3FFF8)
            .padding(20.dp),
        Arrangement.Top, Alignment.Start
    ) {

        Text(text = model.name)
        VSpacer(space = 5.dp)
        HorizontalDivider()
        VSpacer(space = 5.dp)
        // The SpanStyle colours only the label Black333, while the appended value falls back to
        // the Text's Black666, giving a two-tone "label: value" line.
        Text(text = buildAnnotatedString {
            withStyle(style = SpanStyle(color = Black333)) {
                append("提交时间：")
            }
            append(model.creationTime)
        }, color = Black666)
        VSpacer(space = 10.dp)
        Text(text = buildAnnotatedString {
            withStyle(style = SpanStyle(color = Black333)) {
                append("歌手名：")
            }
            append(model.singerName)
        }, color = Black666)

        VSpacer(space = 10.dp)
        Text(text = buildAnnotatedString {
            withStyle(style = SpanStyle(color = Black333)) {
                append("发行时间：")
            }
            append(model.releaseDate)
        }, color = Black666)

        VSpacer(space = 10.dp)
        Text(text = buildAnnotatedString {
            withStyle(style = SpanStyle(color = Black333)) {
                append("专辑描述：")
            }
            append(model.description)
        }, color = Black666)


        VSpacer(space = 10.dp)
        Row(Modifier, Arrangement.Start, Alignment.Top) {
            Text(text = "专辑封面:", color = Black333)
            HSpacer(space = 10.dp)
            BaseImage(model.coverFile.realFilePath, Modifier.size(50.dp))
        }

        // The three separate Rejected checks add the extra spacing, the reason and the edit button
        // only for rejected albums.
        if (status == ReviewStatus.Rejected){
            VSpacer(space = 10.dp)
        }
        if (status == ReviewStatus.Rejected){
            Text(buildAnnotatedString {
                withStyle(style = SpanStyle(color = Black333)) {
                    append("理由：")
                }
                // A null rejectReason becomes an empty string, so the label still shows with
                // nothing after it.
                append(model.albumAuthDetail.rejectReason ?: "")
            }, color = Red)
        }
        if (status == ReviewStatus.Rejected){
            // Tapping serializes the whole AlbumReviewModel with Gson and encodes it before
            // appending it to the route, so characters such as / or ? in the JSON do not break the
            // path. With a null controller the tap does nothing.
            BasicButton(text = "去修改", modifier = Modifier
                .align(Alignment.End)
                .clickableWithoutIndication(onClick = {
                    // The album is passed to the edit screen as URL-encoded JSON
                    val str = Gson().toJson(model)
                    controller?.navigate("CREATE_ALBUM/" + str.getEncodeString())
                }), borderRadius = 99.dp)
        }
    }
}
