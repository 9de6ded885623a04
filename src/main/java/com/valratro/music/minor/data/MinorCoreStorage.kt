package com.valratro.music.minor.data

import kotlinx.coroutines.flow.Flow

/** Transactional storage of the Local Minor state. */
interface MinorCoreStorage {
    val data: Flow<MinorStoredState>
    suspend fun snapshot(): MinorStoredState
    /**
     * Returns the state produced by the transform.
     */
    suspend fun update(transform: (MinorStoredState) -> MinorStoredState): MinorStoredState
}
