/*
 * Data class holding an integer amount, a description and an order id.
 */
package com.valratro.music.params

data class PrepayIdSelfBody(
    val amount: Int,
    val description: String,
    val orderId: String
)
