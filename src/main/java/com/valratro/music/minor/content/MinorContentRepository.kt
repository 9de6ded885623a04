/*
 * Loads minor-mode home, category, favorites and complaint data from a remote source and a local
 * favorites store, and returns each outcome as a MinorContentResult. Each call first checks its
 * input, then takes an identity snapshot that must be Active with the current policy version and a
 * listed age band. After each remote await it reads the identity again and returns SessionLocked
 * if the identity changed, so results from an older session are dropped. Fetched media goes
 * through registerReviewedMedia before it is returned, and a false answer there also gives
 * SessionLocked.
 */
package com.valratro.music.minor.content

import com.valratro.music.bean.classify.MusicModel
import com.valratro.music.minor.data.LocalMinorFavoritesStore
import com.valratro.music.minor.model.MinorSettings
import com.valratro.music.minor.network.MinorIdentitySnapshot
import com.valratro.music.minor.network.VersionedMinorIdentity
import java.util.UUID
import java.util.concurrent.CancellationException

/**
 * identity is a function, so every call reads it again; the default registerReviewedMedia accepts
 * every list.
 */
class MinorContentRepository(
    private val remote: MinorContentRemote,
    private val favorites: LocalMinorFavoritesStore,
    private val identity: () -> VersionedMinorIdentity,
    private val registerReviewedMedia: (VersionedMinorIdentity, List<MusicModel>) -> Boolean = { _, _ -> true }
) {
    suspend fun loadHome(): MinorContentResult<MinorHomeContent> {
        val identity = activeIdentity() ?: return identityFailure()
        val rankings = asFetch(remote.rankings())
        val rankingItems = rankings.value ?: return requireNotNull(rankings.failure)
        // Checked before the second request, so a changed session stops the newest fetch from
        // being sent.
        if (this.identity() != identity) return MinorContentResult.SessionLocked
        val newest = asFetch(remote.newest())
        val newestItems = newest.value ?: return requireNotNull(newest.failure)
        if (this.identity() != identity) return MinorContentResult.SessionLocked
        // Empty only when both lists are empty; one empty list still gives Ready.
        if (rankingItems.isEmpty() && newestItems.isEmpty()) return MinorContentResult.Empty
        if (!registerReviewedMedia(identity, rankingItems + newestItems)) {
            return MinorContentResult.SessionLocked
        }
        return MinorContentResult.Ready(MinorHomeContent(rankingItems, newestItems))
    }

    suspend fun loadClassifications(): MinorContentResult<List<MinorClassification>> {
        val identity = activeIdentity() ?: return identityFailure()
        val fetch = asFetch(remote.classifications())
        val classifications = fetch.value ?: return requireNotNull(fetch.failure)
        if (this.identity() != identity) return MinorContentResult.SessionLocked
        return if (classifications.isEmpty()) {
            MinorContentResult.Empty
        } else {
            MinorContentResult.Ready(classifications)
        }
    }

    suspend fun loadClassificationMusic(id: String): MinorContentResult<List<MusicModel>> {
        // Input is checked before identity, so a malformed id gives InvalidInput even when the
        // session is locked.
        if (!isCanonicalUuid(id)) return MinorContentResult.InvalidInput
        val identity = activeIdentity() ?: return identityFailure()
        val fetch = asFetch(remote.musicByClassification(id))
        val items = fetch.value ?: return requireNotNull(fetch.failure)
        if (this.identity() != identity) return MinorContentResult.SessionLocked
        // An empty result skips registration and becomes Empty below.
        if (items.isNotEmpty() &&
            !registerReviewedMedia(identity, items)
        ) {
            return MinorContentResult.SessionLocked
        }
        return if (items.isEmpty()) MinorContentResult.Empty else MinorContentResult.Ready(items)
    }

    suspend fun loadFavorites(): MinorContentResult<List<MusicModel>> {
        val identity = activeIdentity() ?: return identityFailure()
        val requestedIds = try {
            favorites.snapshotIds()
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            // Store errors map to NetworkLocked; cancellation is rethrown above so coroutine
            // cancellation still propagates.
            return MinorContentResult.NetworkLocked
        }
        // No stored ids means Empty with no remote call.
        if (requestedIds.isEmpty()) return MinorContentResult.Empty
        val fetch = asFetch(remote.hydrateFavoriteIds(requestedIds.map(UUID::toString)))
        val items = fetch.value ?: return requireNotNull(fetch.failure)
        if (this.identity() != identity) return MinorContentResult.SessionLocked

        // Every returned item must carry a canonical id that was actually requested.
        val requested = requestedIds.toSet()
        // mapNotNull drops non-canonical ids, so the size check below catches them: two items
        // where one id is in uppercase give one returned id, and the result is SessionLocked.
        val returned = items.mapNotNull { item ->
            item.id.canonicalUuidOrNull()
        }
        if (returned.size != items.size || returned.any { it !in requested }) {
            return MinorContentResult.SessionLocked
        }
        val retained = try {
            // Gets both the requested list and the returned set; a false result, or an identity
            // change while it ran, gives SessionLocked.
            favorites.retainOnlyIfUnchanged(requestedIds, returned.toSet())
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            return MinorContentResult.NetworkLocked
        }
        if (!retained || this.identity() != identity) return MinorContentResult.SessionLocked
        if (
            items.isNotEmpty() &&
            !registerReviewedMedia(identity, items)
        ) {
            return MinorContentResult.SessionLocked
        }
        return if (items.isEmpty()) MinorContentResult.Empty else MinorContentResult.Ready(items)
    }

    suspend fun toggleFavorite(id: String): Boolean {
        // Returns only a Boolean; false after an identity change does not undo the toggle, which
        // has already run.
        val uuid = id.canonicalUuidOrNull() ?: return false
        val identity = activeIdentity() ?: return false
        return try {
            favorites.toggle(uuid)
            this@MinorContentRepository.identity() == identity
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            false
        }
    }

    suspend fun submitComplaint(
        category: String,
        description: String,
        contentId: String?
    ): MinorContentResult<String> {
        // The category must match a wireValue exactly, including case.
        if (MinorComplaintCategory.entries.none { it.wireValue == category }) {
            return MinorContentResult.InvalidInput
        }
        val trimmed = description.trim()
        // Length is counted after trimming, so "  hi  " has length 2 and is rejected; the trimmed
        // text is what gets sent.
        if (trimmed.length !in 5..1000) return MinorContentResult.InvalidInput
        if (contentId != null && !isCanonicalUuid(contentId)) return MinorContentResult.InvalidInput
        val identity = activeIdentity() ?: return identityFailure()
        val fetch = asFetch(remote.createComplaint(category, trimmed, contentId))
        val receipt = fetch.value ?: return requireNotNull(fetch.failure)
        if (this.identity() != identity) return MinorContentResult.SessionLocked
        // A receipt code that is not exactly 16 characters from A–Z and 2–7 is treated as
        // SessionLocked rather than returned.
        if (!QUERY_CODE.matches(receipt.queryCode)) return MinorContentResult.SessionLocked
        return MinorContentResult.Ready(receipt.queryCode)
    }

    // asFetch sets exactly one of the two fields, which the requireNotNull calls at each call site
    // rely on.
    private data class Fetch<T>(
        val value: T? = null,
        val failure: MinorContentResult<Nothing>? = null
    )

    private fun <T> asFetch(result: MinorRemoteResult<T>): Fetch<T> {
        return when (result) {
            is MinorRemoteResult.Success -> Fetch(value = result.value)
            is MinorRemoteResult.HttpFailure -> {
                Fetch(
                    failure = if (
                        result.statusCode == 401 ||
                        result.statusCode == 404
                    ) {
                        MinorContentResult.SessionLocked
                    } else {
                        MinorContentResult.NetworkLocked
                    }
                )
            }
            MinorRemoteResult.NetworkFailure -> Fetch(failure = MinorContentResult.NetworkLocked)
        }
    }

    // Returns the whole versioned snapshot so callers can compare it by equality with a later
    // identity() read.
    private fun activeIdentity(): VersionedMinorIdentity? {
        val current = identity()
        val active = current.identity as? MinorIdentitySnapshot.Active ?: return null
        return current.takeIf {
            active.session.policyVersion == MinorSettings.POLICY_VERSION &&
                active.session.ageBandWire in VALID_AGE_BANDS
        }
    }

    // Reads identity again instead of reusing the snapshot. PolicyLocked appears only for an
    // Active session with a different policy version; a bad age band or a non-Active identity
    // gives SessionLocked.
    private fun <T> identityFailure(): MinorContentResult<T> {
        val active = identity().identity as? MinorIdentitySnapshot.Active
            ?: return MinorContentResult.SessionLocked
        return if (active.session.policyVersion != MinorSettings.POLICY_VERSION) {
            MinorContentResult.PolicyLocked
        } else {
            MinorContentResult.SessionLocked
        }
    }

    private fun isCanonicalUuid(value: String): Boolean = value.canonicalUuidOrNull() != null

    // The round trip rejects forms that UUID.fromString accepts but that are not canonical, such
    // as uppercase hex or "1-2-3-4-5", whose toString is zero-padded.
    private fun String.canonicalUuidOrNull(): UUID? = try {
        UUID.fromString(this).takeIf { it.toString() == this }
    } catch (_: IllegalArgumentException) {
        null
    }

    private companion object {
        /**
         * activeIdentity accepts only these exact age band values; any other value is refused.
         */
        val VALID_AGE_BANDS = setOf(1, 2, 4, 8, 16)
        val QUERY_CODE = Regex("^[A-Z2-7]{16}$")
    }
}
