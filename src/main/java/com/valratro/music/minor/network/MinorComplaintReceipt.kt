/*
 * Complaint-creation reply: query code plus status normalized to 0–3.
 */
package com.valratro.music.minor.network

import com.google.gson.annotations.JsonAdapter

data class MinorComplaintReceipt(
    val queryCode: String,
    @JsonAdapter(MinorComplaintStatusIntAdapter::class)
    val status: Int,
)
