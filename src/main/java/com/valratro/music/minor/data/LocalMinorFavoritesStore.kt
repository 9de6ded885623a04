package com.valratro.music.minor.data

import java.util.Collections
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/** Bounded, duplicate-free Local Minor favorite order backed by the transactional local store. */
class LocalMinorFavoritesStore(
    private val storage: MinorCoreStorage,
    scope: CoroutineScope,
) {

    /**
     * Falls back to an empty list if the storage flow fails, so collectors never see the error;
     * the flow then stops updating.
     */
    val ids: StateFlow<List<UUID>> = storage.data
        .map { state -> state.favoritesOrdered.normalize().immutableList() }
        .catch { emit(emptyList()) }
        .stateIn(scope, SharingStarted.Eagerly, emptyList())

    suspend fun toggle(id: UUID) {
        val encoded = id.toString()
        storage.update { current ->
            val ordered = current.favoritesOrdered
                .normalize()
                .map(UUID::toString)
                .toMutableList()
            // Removing an existing ID unfavorites it; only a missing ID is appended as newest.
            if (!ordered.remove(encoded)) {
                ordered.add(encoded)
                // Adding the 201st entry evicts the oldest, so the stored list never exceeds
                // MAX_FAVORITES.
                if (ordered.size > MAX_FAVORITES) ordered.removeAt(0)
            }
            current.copy(favoritesOrdered = ordered.toList())
        }
    }

    suspend fun clear() {
        storage.update { it.copy(favoritesOrdered = emptyList()) }
    }

    /** Snapshot of normalized favorites. */
    suspend fun snapshotIds(): List<UUID> =
        storage.snapshot().favoritesOrdered.normalize().immutableList()

    /**
     * Atomically keeps only the favorites contained in [eligibleIds]. The update is applied only if
     * the stored ordered IDs still equal [expectedIds]; otherwise the state is left unchanged.
     * The returned boolean tells whether the update was applied.
     */
    suspend fun retainOnlyIfUnchanged(
        expectedIds: List<UUID>,
        eligibleIds: Set<UUID>,
    ): Boolean {
        var retained = false
        storage.update { current ->
            val currentIds = current.favoritesOrdered.normalize()
            // The comparison is on normalized IDs, so malformed or duplicate stored strings alone
            // do not count as a change.
            if (currentIds != expectedIds) return@update current
            // Set inside the transform, so it reflects the attempt that produced the stored state.
            retained = true
            current.copy(
                favoritesOrdered = currentIds
                    .filter { it in eligibleIds }
                    .map(UUID::toString),
            )
        }
        return retained
    }

    /** Drops malformed and duplicate persisted strings and keeps the newest entries. */
    private fun List<String>.normalize(): List<UUID> =
        mapNotNull { candidate ->
            try {
                UUID.fromString(candidate)
            } catch (e: IllegalArgumentException) {
                null
            }?.takeIf { it.toString() == candidate }
        }.associateBy(UUID::toString)
            .values
            .toList()
            .takeLast(MAX_FAVORITES)

    private fun <T> List<T>.immutableList(): List<T> =
        Collections.unmodifiableList(ArrayList(this))

    companion object {
        const val MAX_FAVORITES: Int = 200
    }
}
