/*
 * Turns a flow of MinorModeProjection into a flow of MinorModeState by passing every collector
 * through ModeMappingCollector.
 */
package com.valratro.music.minor.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MappedModeFlow(
    private val upstream: Flow<MinorModeProjection>,
) : Flow<MinorModeState> {
    override suspend fun collect(collector: FlowCollector<MinorModeState>) {
        upstream.collect(ModeMappingCollector(collector))
    }
}
