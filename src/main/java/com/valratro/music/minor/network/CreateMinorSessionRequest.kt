/*
 * Session-creation body: operation id, age band, versions, guardian confirmation flag.
 */
package com.valratro.music.minor.network

data class CreateMinorSessionRequest(
    val operationId: String,
    val ageBand: Int,
    val policyVersion: String,
    val consentVersion: String,
    val guardianConfirmed: Boolean,
)
