/*
 * Data class holding a membership id, a discount code that may be null, and an integer count.
 */
package com.valratro.music.params

data class PrepayIdBody(
    val membershipId: String,
    val discountCode:String?,
    val count: Int
)
