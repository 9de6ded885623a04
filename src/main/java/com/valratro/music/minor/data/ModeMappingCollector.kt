/*
 * Forwards only the mode of each projection downstream, with one emit per upstream value, in
 * order.
 */
package com.valratro.music.minor.data

import kotlinx.coroutines.flow.FlowCollector

class ModeMappingCollector(
    private val downstream: FlowCollector<MinorModeState>,
) : FlowCollector<MinorModeProjection> {
    override suspend fun emit(value: MinorModeProjection) {
        downstream.emit(value.mode)
    }
}
