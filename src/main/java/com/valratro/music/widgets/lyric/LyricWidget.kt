/*
 * Shows a vertically scrolling list of timed lyric lines that follows a media player's position
 * and lets the user scroll away and seek back. A polling loop reads the controller's position,
 * finds the matching line index, and animates the list so that line sits at the vertical middle.
 * While the user is dragging, and for three seconds after, the loop stops auto-scrolling. During
 * that window an overlay shows the time of the line at the middle, and tapping it seeks the player
 * there and clears the drag state, which lets following resume at once.
 */
package com.valratro.music.widgets.lyric

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.session.MediaController
import com.valratro.music.extensions.interval
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.launch

@Composable
fun LyricWidget(
    modifier: Modifier = Modifier,
    mediaController: MediaController? = null,
    lrcLines: List<LrcLine> = listOf()
) {
    val progressState = MutableStateFlow(0L)
    val lyricListState = rememberLazyListState()
    // Becomes true when a drag starts and false 3000 ms after the last drag ends. It is read by
    // the ticker, the row colours and the overlay.
    val lyricIsDragged = lyricListState.interactionSource.collectIsDraggedAsStateDelayed(3000L)
    // This is Compose state, so each change recolours the old and new current rows.
    var currentIndex by remember { mutableStateOf(0) }
    val coroutinesScope = rememberCoroutineScope()
    var internalJob: Job? = null
    // The ticker below starts once; it reads the latest lines and controller through these.
    val currentLrcLines by rememberUpdatedState(lrcLines)
    val currentController by rememberUpdatedState(mediaController)

    // Keyed on Unit, so the ticker starts once per entry into composition and runs in the
    // composable's own scope.
    LaunchedEffect(Unit) {
        coroutinesScope.launch {
            internalJob?.cancel()
            internalJob = interval(100, TimeUnit.MILLISECONDS) {
                progressState.value = currentController?.currentPosition ?: 0L
                // The index comes from LyricUtil for the controller's position. With no
                // controller, the position falls back to 0.
                currentIndex =
                    LyricUtil.findIndexByTime(currentLrcLines, currentController?.currentPosition ?: 0L)
                // Skipping the scroll here is what keeps the list from snapping back while the
                // user browses.
                if (!lyricIsDragged.value) {
                    coroutinesScope.launch {
                        // The top padding is half the height, so an item scrolled to offset 0
                        // starts at the middle. Scrolling a further half of its height centres it;
                        // a 40 px line scrolls 20 px more.
                        val currentVisibleItem =
                            lyricListState.layoutInfo.visibleItemsInfo.firstOrNull { it.index == currentIndex }
                        if (currentVisibleItem != null) {
                            lyricListState.animateScrollToItem(
                                currentIndex,
                                currentVisibleItem.size / 2
                            )
                        } else {
                            // An off-screen line has no known height, so its top goes to the
                            // middle. It is centred on a later tick once it is laid out.
                            lyricListState.animateScrollToItem(currentIndex, 0)
                        }
                    }
                }
            }.launchIn(coroutinesScope)
        }
    }

    @Composable
    fun LazyItemScope.LyricLine(line: Int) {
        val backgroundColor = when {
            // While dragging, the line at the middle (the first visible item, because of the
            // half-height top padding) is tinted red as the seek target. This tint takes
            // precedence over the current-line tint.
            lyricIsDragged.value && lyricListState.firstVisibleItemIndex == line -> Color.Red.copy(
                alpha = 0.2f
            )

            line == currentIndex -> Color.Blue.copy(alpha = 0.2f)
            else -> Color.Transparent
        }
        val textColor = when {
            line == currentIndex -> Color.Yellow
            else -> Color.Black
        }
        Row(
            modifier = Modifier
                .fillParentMaxWidth()
                .wrapContentHeight()
                .background(backgroundColor, RoundedCornerShape(10.dp))
                .padding(horizontal = 15.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Center,
        ) {
            // A line too long for one row scrolls sideways and repeats without end.
            Text(
                modifier = Modifier.basicMarquee(iterations = Integer.MAX_VALUE),
                text = lrcLines[line].text,
                maxLines = 1,
                color = textColor,
            )
        }
    }

    // The constraints supply maxHeight, which sizes the content padding below.
    BoxWithConstraints(modifier = modifier) {
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            state = lyricListState,
            contentPadding = PaddingValues(vertical = this.maxHeight / 2)
        ) {
            items(lrcLines.size) { LyricLine(it) }
        }

        AnimatedVisibility(
            visible = lyricIsDragged.value,
            modifier = Modifier.align(Alignment.CenterStart),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            val indicationSource = remember {
                MutableInteractionSource()
            }
            Row(
                modifier = Modifier
                    .padding(horizontal = 15.dp, vertical = 10.dp)
                    .fillMaxWidth()
                    .clickable(indication = null, interactionSource = indicationSource) {
                        val lineCount = lrcLines.size
                        // Guards an empty list, where index 0 is still reported but there is no
                        // line to read.
                        if (lyricListState.firstVisibleItemIndex in 0..<lineCount) {
                            mediaController?.seekTo(lrcLines[lyricListState.firstVisibleItemIndex].time)
                            // Clearing the state here resumes following without waiting for the
                            // delayed reset.
                            lyricIsDragged.value = false
                        }
                    }
                    .padding(vertical = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(Icons.Rounded.PlayArrow, contentDescription = "")
                HorizontalDivider(
                    modifier = Modifier.weight(1f),
                    thickness = 0.5.dp,
                )
                Spacer(Modifier.width(20.dp))
                Text(
                    text = lrcLines.getOrNull(lyricListState.firstVisibleItemIndex)
                        ?.let { it.time.toLrcTimeString() } ?: "",
                    color = Color.Blue,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

/**
 * Drag state that turns true as soon as a drag starts and only turns false again
 * [delayMillis] after the last drag has ended.
 */
@Composable
fun InteractionSource.collectIsDraggedAsStateDelayed(delayMillis: Long = 2000): MutableState<Boolean> {
    val isDragged = remember { mutableStateOf(false) }

    LaunchedEffect(this) {
        // Each active drag is kept by its Start, and Stop or Cancel remove the matching Start.
        // Overlapping drags therefore stay "dragged" until all of them end.
        val dragInteractions = mutableListOf<DragInteraction.Start>()
        var delayJob: Job? = null
        interactions.collect { interaction ->
            when (interaction) {
                is DragInteraction.Start -> dragInteractions.add(interaction)
                is DragInteraction.Stop -> dragInteractions.remove(interaction.start)
                is DragInteraction.Cancel -> dragInteractions.remove(interaction.start)
            }
            val newIsDragged = dragInteractions.isNotEmpty()
            // Every interaction cancels a pending reset. A drag that begins inside the delay keeps
            // the state true with no flicker.
            delayJob?.cancel()
            if (!newIsDragged) {
                // For example, with a delay of 3000, a drag that ends at t=0 turns the state false
                // at t=3000, unless another Start arrives first.
                delayJob = launch {
                    delay(delayMillis)
                    isDragged.value = false
                }
            } else {
                isDragged.value = true
            }
        }
    }
    // This returns the mutable state itself, so callers can clear it early, as the seek overlay
    // does.
    return isDragged
}
