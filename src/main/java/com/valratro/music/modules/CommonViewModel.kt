/*
 * Mirrors a media3 MediaController into Compose-observable state flows and puts every playback
 * start behind eligibility authorization and enforcement checks. The controller arrives later from
 * a future, and a Player.Listener then copies playback state, title, duration and item index into
 * the flows. Outside minor mode, a start authorizes a music id, runs the controller call inside
 * runIfPlaybackAllowed, and on success starts a 100 ms progress poller that also applies the
 * preview cut. In minor mode only the selected item is handed to the single-item queue, and list,
 * index and lyrics change only once it commits. Lyrics are refetched whenever the play position
 * changes.
 */
package com.valratro.music.modules

import android.annotation.SuppressLint
import android.net.Uri
import android.util.Log
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.toMutableStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.C.TIME_UNSET
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.Tracks
import androidx.media3.session.MediaController
import com.valratro.music.bean.MusicErrorResponse
import com.valratro.music.bean.classify.MusicModel
import com.valratro.music.bean.vip.VipModel
import com.valratro.music.extensions.interval
import com.valratro.music.minor.playback.MinorCanonicalMediaDescriptor
import com.valratro.music.minor.playback.MinorSingleItemPlaybackQueue
import com.valratro.music.minor.playback.MinorPlaybackEligibilityCoordinator
import com.valratro.music.minor.playback.requiresPlaybackControlFailure
import com.valratro.music.minor.usage.MinorEnforcementCoordinator
import com.valratro.music.net.MusicApiService
import com.valratro.music.net.executeHttp
import com.valratro.music.utils.dealResponse
import com.valratro.music.utils.toast
import com.valratro.music.widgets.lyric.LrcLine
import com.valratro.music.widgets.lyric.LyricUtil
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.launch

/**
 * Suppresses lint's opt-in usage error for the whole class, covering the media3 APIs used below.
 */
@SuppressLint("UnsafeOptInUsageError")
class CommonViewModel
/**
 * The controller is injected as a future, so the view model exists before the session connects and
 * has to handle having no controller yet.
 */
@Inject
constructor(
        var apiService: MusicApiService,
        mediaControllerFuture: ListenableFuture<MediaController>,
        private val minorEnforcement: MinorEnforcementCoordinator,
        private val minorEligibility: MinorPlaybackEligibilityCoordinator,
        private val minorQueue: MinorSingleItemPlaybackQueue,
) : ViewModel() {

    // Null until the future's listener runs. Every call goes through ?., so player actions made
    // before then are silently dropped.
    var mediaController: MediaController? = null
    // Holds the progress poller's job so that beginProgressUpdates can cancel the previous poller
    // instead of stacking a second one.
    private var internalJob: Job? = null
    val classificationPageIndex = MutableStateFlow(0)

    var playbackState = MutableStateFlow(Player.STATE_IDLE)
    // Milliseconds. It is written only when the player is READY, so it never holds an unset
    // duration.
    var duration = MutableStateFlow(0L)
    var progress = MutableStateFlow(0L)
    // A Compose snapshot list wrapped in a StateFlow. Callers replace the whole list, so
    // collectors of the flow see each new list as a new value.
    val musicList = MutableStateFlow(mutableStateListOf<MusicModel>())
    // Index into musicList. The init collector loads lyrics from it, and outside minor mode with
    // REPEAT_MODE_ALL it follows the controller's index.
    val currentPlayPosition = MutableStateFlow(0)
    val currentMediaTitle = MutableStateFlow<String?>(null)
    val playMode = MutableStateFlow(Player.REPEAT_MODE_ALL)
    val playListType = MutableStateFlow(PlayListType.DEFAULT)
    val isPlaying = MutableStateFlow(false)
    // Set while the seek bar is being dragged, so that the poller stops overwriting progress with
    // the player position.
    val isSeekMoving = MutableStateFlow(false)
    val showPlayingMusicList = MutableStateFlow(false)
    // Null means not fetched or the fetch failed. The preview cut applies only when this is
    // non-null and isVip is false.
    val vipModel = MutableStateFlow<VipModel?>(null)
    val lyricList = MutableStateFlow<List<LrcLine>>(listOf())
    // VipPage emits these after a purchase; a privilege update refetches the VIP status
    val updatePrivilege = MutableSharedFlow<Unit>()
    val memberShip = MutableSharedFlow<Unit>()
    // Read again on every access, so the mode can differ between two calls of the same method.
    val isMinorMode: Boolean
        get() = minorEligibility.isMinorMode()

    init {
        // The direct executor runs this block on whichever thread completes the future.
        mediaControllerFuture.addListener(
                {
                    // Call controllerFuture.get() to retrieve the MediaController.
                    val controller = mediaControllerFuture.get()
                    mediaController = controller
                    // Takes the title of any item the session already holds, so the UI shows the
                    // current track as soon as it connects.
                    currentMediaTitle.value =
                            mediaController?.currentMediaItem?.mediaMetadata?.title?.toString()
                    playMode.value = Player.REPEAT_MODE_ALL
                    mediaController?.repeatMode = Player.REPEAT_MODE_ALL
                    mediaController?.addListener(
                            object : Player.Listener {
                                override fun onPlaybackStateChanged(playbackState: Int) {
                                    this@CommonViewModel.playbackState.value = playbackState
                                    if (playbackState == Player.STATE_READY) {
                                        // 准备好了才能设置时长
                                        duration.value = mediaController?.duration ?: 0
                                        // Progress is refreshed together with duration, so the
                                        // slider jumps to the real position as soon as the item is
                                        // ready.
                                        progress.value = mediaController?.currentPosition ?: 0
                                    }
                                }

                                // The repeat mode set above is dropped while the session withholds the command.
                                override fun onAvailableCommandsChanged(availableCommands: Player.Commands) {
                                    // Re-applies the stored playMode rather than reading the
                                    // controller, so the user's choice wins once the command is
                                    // available again.
                                    mediaController?.repeatMode = playMode.value
                                }

                                // These overrides only log; they change no state.
                                override fun onTimelineChanged(timeline: Timeline, reason: Int) {
                                    super.onTimelineChanged(timeline, reason)

                                    Log.d("TimeLineChanged", timeline.toString())
                                }

                                override fun onTracksChanged(tracks: Tracks) {
                                    super.onTracksChanged(tracks)
                                    Log.d("onTracksChanged", tracks.toString())
                                }

                                override fun onEvents(player: Player, events: Player.Events) {
                                    super.onEvents(player, events)
                                    Log.d("onEvents", events.toString())
                                }

                                override fun onPlayWhenReadyChanged(
                                        playWhenReady: Boolean,
                                        reason: Int
                                ) {
                                    super.onPlayWhenReadyChanged(playWhenReady, reason)
                                    Log.d("onPlayWhenReadyChanged", reason.toString())
                                }

                                override fun onIsPlayingChanged(isPlaying: Boolean) {
                                    super.onIsPlayingChanged(isPlaying)
                                    // Both the UI flow and the enforcement coordinator learn of
                                    // every start and stop, whatever caused it.
                                    this@CommonViewModel.isPlaying.value = isPlaying
                                    minorEnforcement.onPlaybackChanged(isPlaying)
                                }

                                override fun onMediaItemTransition(
                                        mediaItem: MediaItem?,
                                        @Player.MediaItemTransitionReason reason: Int
                                ) {
                                    super.onMediaItemTransition(mediaItem, reason)
                                    // The title becomes null when the new item has no title or
                                    // there is no item.
                                    currentMediaTitle.value = mediaItem?.mediaMetadata?.title?.toString()
                                    // An automatic change stays READY: the new item's duration is taken here.
                                    if (mediaController?.playbackState == Player.STATE_READY) {
                                        duration.value = mediaController?.duration ?: 0
                                    }
                                    // Only automatic advances and repeats count as plays. User
                                    // seeks and playlist changes launch no count.
                                    if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_REPEAT ||
                                                    reason ==
                                                            Player.MEDIA_ITEM_TRANSITION_REASON_AUTO
                                    ) {
                                        viewModelScope.launch { addPlayCount() }
                                    }
                                    // In minor mode, or under REPEAT_MODE_ONE, the index is kept
                                    // by next, previous and replaceMinorItem instead.
                                    if (!isMinorMode && playMode.value == Player.REPEAT_MODE_ALL) {
                                        currentPlayPosition.value =
                                                mediaController?.currentMediaItemIndex ?: 0
                                    }
                                }
                            }
                    )
                },
                MoreExecutors.directExecutor()
        )

        // A StateFlow does not re-emit an equal value, so setting the same index again does not
        // trigger this. That is why callers also call getLyric directly.
        viewModelScope.launch {
            currentPlayPosition.collectLatest { index ->
                if (musicList.value.isNotEmpty()) getLyric(musicList.value[index].id)
            }
        }
        // Collected for the lifetime of the view model; each emission refetches the VIP status.
        viewModelScope.launch { updatePrivilege.collect { getVipExpireTime() } }
    }

    fun setClassificationPageIndex(index: Int) {
        classificationPageIndex.value = index
    }

    // Uses the id at the current position at the moment the request is built.
    suspend fun addPlayCount() {
        executeHttp { apiService.addPlayCount(musicList.value[currentPlayPosition.value].id) }
    }

    // Error and empty responses both reset vipModel to null, and that turns the preview cut off.
    suspend fun getVipExpireTime() {
        val response = executeHttp { apiService.getVipExpireTime() }
        response.dealResponse(
                onErrorDeal = { e: MusicErrorResponse -> vipModel.value = null },
                onEmptyDeal = { vipModel.value = null },
                onSucceedDeal = { result -> vipModel.value = result }
        )
    }

    // Example: for 5 items and currentPosition 2, the normal path loads all 5 into the controller
    // starting at index 2. The minor path hands only item 2 to the queue, while musicList still
    // holds all 5.
    fun setMusicList(
            list: List<MusicModel>,
            currentPosition: Int = 0,
            playListType: PlayListType = PlayListType.DEFAULT,
            needUpdatePlayListType: Boolean = true
    ) {
        // An empty list or an out-of-range position returns before any state is touched.
        val selected = list.getOrNull(currentPosition) ?: return
        if (!isMinorMode) {
            // The action returns runIfPlaybackAllowed's Boolean, and only a true result starts the
            // progress poller.
            withMinorEligibility(selected.id, {
                minorEnforcement.runIfPlaybackAllowed {
                    // State is written only inside the allowed block, so a refused start leaves
                    // the previous list, index and type as they were.
                    if (needUpdatePlayListType) this@CommonViewModel.playListType.value = playListType
                    musicList.value = list.toMutableStateList()
                    currentPlayPosition.value = currentPosition
                    // Called directly because the position collector stays silent when the index
                    // does not change.
                    getLyric(musicList.value[currentPlayPosition.value].id)
                    val mediaItems =
                            musicList.value.map {
                                MediaItem.Builder()
                                        .setMediaId(it.id.toString())
                                        .setUri(it.dealNullableMusicFilePath)
                                        .setMediaMetadata(
                                                MediaMetadata.Builder()
                                                        .setTitle(it.name)
                                                        .setArtworkUri(
                                                                Uri.parse(it.dealNullableCoverFilePath)
                                                        )
                                                        .build()
                                        )
                                        .build()
                            }
                    // Clearing first and then setting items with a start index and TIME_UNSET
                    // starts the selected item at its default position.
                    mediaController?.clearMediaItems()
                    mediaController?.setMediaItems(mediaItems, currentPosition, TIME_UNSET)
                    mediaController?.prepare()
                    mediaController?.play()
                    val musicFilePath = musicList.value[currentPosition].playableMusicFilePath
                    Log.d("CommonViewModel", musicFilePath.ifBlank { "empty path" })
                }
            }, ::beginProgressUpdates)
        } else {
            // If no descriptor can be built, nothing happens and no state changes.
            minorDescriptor(selected)?.let { descriptor ->
                viewModelScope.launch {
                    // The returned flag only decides whether polling starts. List, type, index and
                    // lyrics are written only in onCommitted.
                    val started = minorQueue.replaceAfterAuthorization(
                        descriptor = descriptor,
                        onFailed = { result ->
                            if (requiresPlaybackControlFailure(result)) {
                                minorEnforcement.onFatalPlaybackControlFailure()
                            }
                        },
                        onCommitted = {
                            if (needUpdatePlayListType) this@CommonViewModel.playListType.value = playListType
                            musicList.value = list.toMutableStateList()
                            currentPlayPosition.value = currentPosition
                            getLyric(selected.id)
                        }
                    )
                    if (started) beginProgressUpdates()
                }
            }
        }
    }

    fun setPlayMode(mode: Int) {
        playMode.value = mode
        mediaController?.repeatMode = mode
        // Modes other than ONE and ALL are applied without a toast.
        if (mode == Player.REPEAT_MODE_ONE) {
            toast("单曲播放")
        } else if (mode == Player.REPEAT_MODE_ALL) {
            toast("列表循环")
        }
    }

    // With no model at the current position, minor mode tries to resume the controller's current
    // item and the normal mode does nothing.
    fun play() {
        val music = musicList.value.getOrNull(currentPlayPosition.value)
        if (music == null) {
            if (isMinorMode) playCurrentMinorItem()
            return
        }
        val minorDescriptor = minorDescriptor(music)
        // Minor mode never falls back to authorizing a bare id; without a descriptor it does
        // nothing.
        if (isMinorMode && minorDescriptor == null) return
        val onAuthorized = {
            minorEnforcement.runIfPlaybackAllowed {
                mediaController?.play()
            }
        }
        if (minorDescriptor != null && isMinorMode) {
            withMinorEligibility(minorDescriptor, onAuthorized, ::beginProgressUpdates)
        } else {
            withMinorEligibility(music.id, onAuthorized, ::beginProgressUpdates)
        }
    }

    // Runs after every successful start, restarting both the VIP fetch and the poller.
    private fun beginProgressUpdates() {
        // The VIP status decides the preview cut below, so it is fetched as each playback starts
        if (!isMinorMode) viewModelScope.launch { getVipExpireTime() }
        // 进行进度条更新
        viewModelScope.launch {
            internalJob?.cancel()
            // Polls every 100 ms inside viewModelScope, so it ends when the view model is cleared.
            internalJob = interval(100, TimeUnit.MILLISECONDS) {
                if (!isSeekMoving.value) {
                    progress.value = mediaController?.currentPosition ?: 0
                }
                // Non-VIP users only get a 30 second preview of each track
                if (progress.value >= 30000L) {
                    // Example: progress 30050 with a fetched isVip of false resets progress to 0,
                    // shows a toast and calls next(). A null vipModel never cuts.
                    if (vipModel.value != null && vipModel.value?.isVip == false) {
                        progress.value = 0
                        toast("请开通vip后播放完整曲目")
                        next()
                    }
                }
            }
                .launchIn(viewModelScope)
        }
    }

    fun pause() {
        // The eligibility coordinator is told first, then the controller pauses.
        minorEligibility.invalidatePendingPlayback()
        mediaController?.pause()
    }

    fun previous() {
        if (isMinorMode) {
            // Minor mode wraps from the first item to the last. With 4 items, position 0 gives 3.
            // On an empty list lastIndex is -1, and replaceMinorItem then finds no item.
            val target = if (currentPlayPosition.value > 0) {
                currentPlayPosition.value - 1
            } else {
                musicList.value.lastIndex
            }
            replaceMinorItem(target)
            return
        }
        // The target only chooses which id is authorized; the controller's own seek does the
        // actual move.
        val target = if (mediaController?.hasPreviousMediaItem() == true) {
            (currentPlayPosition.value - 1).coerceAtLeast(0)
        } else {
            musicList.value.lastIndex
        }
        musicList.value.getOrNull(target)?.id?.let { musicId ->
            withMinorEligibility(musicId, {
                minorEnforcement.runIfPlaybackAllowed {
                    if (mediaController?.hasPreviousMediaItem() == true) {
                        mediaController?.seekToPreviousMediaItem()
                        // Under REPEAT_MODE_ONE the transition listener leaves the index alone, so
                        // it is adjusted here.
                        if (playMode.value == Player.REPEAT_MODE_ONE) {
                            currentPlayPosition.value -= 1
                        }
                    } else {
                        // Wraps to the last item and sets the index by hand, because a seek within
                        // the same playlist is not an automatic transition.
                        val last = musicList.value.size - 1
                        mediaController?.seekTo(last, TIME_UNSET)
                        currentPlayPosition.value = last
                    }
                }
            })
        }
    }

    fun next() {
        if (isMinorMode) {
            // Minor mode wraps from the last item back to 0. With 4 items, position 3 gives 0.
            val target = if (currentPlayPosition.value < musicList.value.lastIndex) {
                currentPlayPosition.value + 1
            } else {
                0
            }
            replaceMinorItem(target)
            return
        }
        val target = if (mediaController?.hasNextMediaItem() == true) {
            (currentPlayPosition.value + 1).coerceAtMost(musicList.value.lastIndex)
        } else {
            0
        }
        // As in previous(), the target only picks the id to authorize; the controller performs the
        // move.
        musicList.value.getOrNull(target)?.id?.let { musicId ->
            withMinorEligibility(musicId, {
                minorEnforcement.runIfPlaybackAllowed {
                    if (mediaController?.hasNextMediaItem() == true) {
                        mediaController?.seekToNextMediaItem()
                        // Under REPEAT_MODE_ONE the listener does not track the index, so it is
                        // advanced here.
                        if (playMode.value == Player.REPEAT_MODE_ONE) currentPlayPosition.value += 1
                    } else {
                        mediaController?.seekTo(0, TIME_UNSET)
                        currentPlayPosition.value = 0
                    }
                }
            })
        }
    }

    // A null authorization ends the attempt silently. onSuccess runs only when runIfAuthorized
    // reports true, which here comes from the action's own result.
    private fun withMinorEligibility(
            musicId: String,
            action: () -> Boolean,
            onSuccess: () -> Unit = {}
    ) {
        viewModelScope.launch {
            val authorization = minorEligibility.authorize(musicId) ?: return@launch
            if (minorEligibility.runIfAuthorized(authorization, action)) onSuccess()
        }
    }

    // Same flow as the id overload, but authorizes a full descriptor; the minor-mode paths use it.
    private fun withMinorEligibility(
            descriptor: MinorCanonicalMediaDescriptor,
            action: () -> Boolean,
            onSuccess: () -> Unit = {}
    ) {
        viewModelScope.launch {
            val authorization = minorEligibility.authorize(descriptor) ?: return@launch
            if (minorEligibility.runIfAuthorized(authorization, action)) onSuccess()
        }
    }

    // Loads only the target item. getOrNull returns nothing for a bad index, including -1 on an
    // empty list.
    private fun replaceMinorItem(targetIndex: Int) {
        val music = musicList.value.getOrNull(targetIndex) ?: return
        val descriptor = minorDescriptor(music) ?: return
        viewModelScope.launch {
            val started = minorQueue.replaceAfterAuthorization(
                    descriptor,
                    onFailed = { result ->
                        if (requiresPlaybackControlFailure(result)) {
                            minorEnforcement.onFatalPlaybackControlFailure()
                        }
                    },
                    onCommitted = {
                        currentPlayPosition.value = targetIndex
                        getLyric(music.id)
                    }
            )
            if (started) beginProgressUpdates()
        }
    }

    // Returns null when create does not accept these fields, and every caller then does nothing.
    private fun minorDescriptor(music: MusicModel): MinorCanonicalMediaDescriptor? {
        return MinorCanonicalMediaDescriptor.create(
                mediaId = music.id,
                mediaUri = music.playableMusicFilePath,
                title = music.name,
                artworkUri = music.dealNullableCoverFilePath
        )
    }

    // Rebuilds a descriptor from the controller's current item for when musicList has no entry,
    // for example after initData while the session still holds an item.
    private fun playCurrentMinorItem() {
        val currentItem = mediaController?.currentMediaItem ?: return
        // A missing URI, title or artwork is passed as an empty string, and create decides whether
        // the item is usable.
        val descriptor = MinorCanonicalMediaDescriptor.create(
                mediaId = currentItem.mediaId,
                mediaUri = currentItem.localConfiguration?.uri?.toString().orEmpty(),
                title = currentItem.mediaMetadata.title?.toString().orEmpty(),
                artworkUri = currentItem.mediaMetadata.artworkUri?.toString().orEmpty()
        ) ?: return
        withMinorEligibility(descriptor, {
            minorEnforcement.runIfPlaybackAllowed {
                mediaController?.play()
            }
        }, ::beginProgressUpdates)
    }

    // Stops and empties the controller and resets list, index, mode, page and list type. VIP
    // status, lyrics, progress and duration keep their values.
    fun initData() {
        mediaController?.stop()
        mediaController?.clearMediaItems()
        classificationPageIndex.value = 0
        // The empty list means the position collector skips its lyric fetch when the index resets
        // to 0.
        musicList.value = mutableStateListOf()
        currentPlayPosition.value = 0
        playMode.value = Player.REPEAT_MODE_ALL
        isPlaying.value = false
        playListType.value = PlayListType.DEFAULT
    }

    fun getLyric(id: String = "") {
        // Cleared at once so old lyrics disappear while the fetch runs. Only a successful response
        // fills the list again.
        lyricList.value = listOf()
        viewModelScope.launch {
            executeHttp { apiService.getLyric(id) }.dealResponse(
                    onSucceedDeal = { result -> lyricList.value = LyricUtil.parseLrcFromList(result) }
            )
        }
    }
}
