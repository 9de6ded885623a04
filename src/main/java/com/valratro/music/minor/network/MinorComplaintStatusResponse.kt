/*
 * Complaint status reply; processedAt goes through StrictUtcInstantAdapter, with JSON null kept as
 * null.
 */
package com.valratro.music.minor.network

import com.google.gson.annotations.JsonAdapter
import java.time.Instant

data class MinorComplaintStatusResponse(
    @JsonAdapter(MinorComplaintStatusIntAdapter::class)
    val status: Int,
    val resolution: String?,
    @JsonAdapter(value = StrictUtcInstantAdapter::class, nullSafe = true)
    val processedAt: Instant?,
)
