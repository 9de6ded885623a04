/*
 * Request body for filing a complaint, with an optional content id.
 */
package com.valratro.music.minor.network

data class CreateMinorComplaintRequest(
    val category: String,
    val description: String,
    val contentId: String?,
)
