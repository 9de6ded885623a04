/*
 * Groups an order's line entries with its amount and id.
 */
package com.valratro.music.bean

data class OrderDetailModel(
    val amount: Double,
    val id: String,
    val orderDetailEntities: List<OrderDetailEntity>
)
