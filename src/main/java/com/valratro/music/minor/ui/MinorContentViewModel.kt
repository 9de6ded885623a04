/*
 * Loads minor-protection content through the repository and publishes it as one UI state flow.
 * Each request snapshots the provider's identity and takes a new epoch under a shared monitor. It
 * then runs off the lock and commits its result only if neither value has changed since. The
 * provider's pre-mutation hook bumps the epoch and resets the state to a locked message, so
 * results fetched for an old identity are dropped. Because every new request also bumps the epoch,
 * only the most recently started request can write its result.
 */
package com.valratro.music.minor.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valratro.music.bean.classify.MusicModel
import com.valratro.music.minor.content.MinorClassification
import com.valratro.music.minor.content.MinorContentRepository
import com.valratro.music.minor.content.MinorContentResult
import com.valratro.music.minor.content.MinorHomeContent
import com.valratro.music.minor.network.MinorSessionProvider
import com.valratro.music.minor.network.VersionedMinorIdentity
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MinorContentViewModel @Inject constructor(
    private val repository: MinorContentRepository,
    private val provider: MinorSessionProvider,
) : ViewModel() {
    /**
     * Guards the identity snapshot, epoch increment and state write together, so the identity
     * hook, a request start and a commit never interleave.
     */
    private val stateMonitor = Any()
    /**
     * Incremented by every load, toggle and identity change, and a commit succeeds only if it
     * still holds the value taken at request start. For example, loadHome takes 3 and
     * loadFavorites then takes 4. When the home result arrives, 4 != 3, so it is discarded.
     */
    private val requestEpoch = AtomicLong(0L)
    private val mutableState = MutableStateFlow(
        MinorContentUiState(identity = provider.snapshot()),
    )
    val state: StateFlow<MinorContentUiState> = mutableState.asStateFlow()

    init {
        // Runs before the identity changes. It replaces the whole state with the next identity and
        // the locked message, clearing loaded content, and bumps the epoch so pending results fail
        // their commit check.
        provider.registerBeforeIdentityMutation { next ->
            synchronized(stateMonitor) {
                requestEpoch.incrementAndGet()
                mutableState.value = MinorContentUiState(
                    identity = next,
                    message = LOCKED_MESSAGE,
                )
            }
        }
    }

    /** 加载首页内容。 */
    fun loadHome(): Job = load(
        update = { state, result ->
            when (result) {
                is MinorContentResult.Ready -> state.copy(
                    loading = false,
                    message = null,
                    home = result.value as MinorHomeContent,
                )
                else -> forResult(state, result).copy(home = null)
            }
        },
        request = { repository.loadHome() },
    )

    /** 加载分类列表。 */
    fun loadClassifications(): Job = load(
        update = { state, result ->
            when (result) {
                is MinorContentResult.Ready -> state.copy(
                    loading = false,
                    message = null,
                    classifications = result.value as List<MinorClassification>,
                )
                else -> forResult(state, result).copy(classifications = emptyList())
            }
        },
        request = { repository.loadClassifications() },
    )

    /** 加载指定分类音频。 */
    fun selectClassification(id: String): Job = load(
        update = { state, result ->
            when (result) {
                is MinorContentResult.Ready -> state.copy(
                    loading = false,
                    message = null,
                    classificationMusic = result.value as List<MusicModel>,
                )
                else -> forResult(state, result).copy(classificationMusic = emptyList())
            }
        },
        request = { repository.loadClassificationMusic(id) },
    )

    /** 加载收藏列表。 */
    fun loadFavorites(): Job = load(
        update = { state, result ->
            when (result) {
                is MinorContentResult.Ready -> state.copy(
                    loading = false,
                    message = null,
                    favorites = result.value as List<MusicModel>,
                )
                else -> forResult(state, result).copy(favorites = emptyList())
            }
        },
        request = { repository.loadFavorites() },
    )

    /** 切换收藏状态，成功后刷新收藏列表。 */
    fun toggleFavorite(id: String): Job = viewModelScope.launch {
        // The toggle takes its own epoch, which also invalidates any load still in flight.
        val identity: VersionedMinorIdentity
        val epoch: Long
        synchronized(stateMonitor) {
            identity = provider.snapshot()
            epoch = requestEpoch.incrementAndGet()
        }
        if (repository.toggleFavorite(id)) {
            // Checked without the monitor, and nothing is written here on success. loadFavorites
            // takes its own new epoch and does its own commit check.
            if (provider.snapshot() == identity && requestEpoch.get() == epoch) {
                loadFavorites()
            }
        } else {
            // A failed toggle shows the locked message only if no newer request or identity change
            // happened meanwhile.
            commitIfIdentityUnchanged(identity, epoch) { copy(message = LOCKED_MESSAGE) }
        }
    }

    /** 提交投诉。 */
    fun submitComplaint(category: String, description: String, contentId: String?): Job = load(
        update = { state, result ->
            when (result) {
                is MinorContentResult.Ready -> state.copy(
                    loading = false,
                    message = "投诉已提交，请保存查询码",
                    complaintQueryCode = result.value as String,
                )
                else -> forResult(state, result).copy(complaintQueryCode = null)
            }
        },
        request = { repository.submitComplaint(category, description, contentId) },
    )

    /**
     * Shared request path. Under the monitor it snapshots the identity, takes an epoch, marks the
     * state loading and clears the message. It then calls request without the lock and hands the
     * result to update through the guarded commit.
     */
    private fun load(
        update: (MinorContentUiState, MinorContentResult<*>) -> MinorContentUiState,
        request: suspend () -> MinorContentResult<*>,
    ): Job = viewModelScope.launch {
        val identity: VersionedMinorIdentity
        val epoch: Long
        synchronized(stateMonitor) {
            identity = provider.snapshot()
            epoch = requestEpoch.incrementAndGet()
            mutableState.value = mutableState.value.copy(identity = identity, loading = true, message = null)
        }
        // Runs without holding the monitor, so the identity may change during the call. The commit
        // check below catches that.
        val result = request()
        commitIfIdentityUnchanged(identity, epoch) { update(this, result) }
    }

    /** 仅当身份与请求代次均未变化时才写入新状态。 */
    private fun commitIfIdentityUnchanged(
        expected: VersionedMinorIdentity,
        epoch: Long,
        transform: MinorContentUiState.() -> MinorContentUiState,
    ): Boolean = synchronized(stateMonitor) {
        val current = mutableState.value
        // All three checks must pass: the provider's identity is unchanged, no newer epoch was
        // issued, and the state still carries the expected identity rather than one set by the
        // hook.
        if (provider.snapshot() == expected && requestEpoch.get() == epoch && current.identity == expected) {
            // Identity is reapplied after the transform, so an update lambda cannot change it.
            mutableState.value = current.transform().copy(identity = expected)
            true
        } else {
            false
        }
    }

    /**
     * Ends loading and maps each non-Ready outcome to its user message. Callers handle Ready
     * themselves before reaching this.
     */
    private fun forResult(state: MinorContentUiState, result: MinorContentResult<*>): MinorContentUiState =
        state.copy(
            loading = false,
            message = when (result) {
                MinorContentResult.Empty -> "当前年龄段暂无已审核内容"
                MinorContentResult.NetworkLocked -> "网络不可用，内容已锁定，请重试"
                MinorContentResult.SessionLocked -> LOCKED_MESSAGE
                MinorContentResult.PolicyLocked -> "保护策略版本不一致，内容已锁定"
                MinorContentResult.InvalidInput -> "提交内容不符合要求"
                is MinorContentResult.Ready -> null
            },
        )

    private companion object {
        // Shared by the identity-change hook, the SessionLocked result and a failed favorite
        // toggle.
        const val LOCKED_MESSAGE = "保护会话已失效，内容已锁定"
    }
}
