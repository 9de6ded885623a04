/*
 * Holds a created order: its total amount as BigDecimal, its id and its order lines.
 */
package com.valratro.music.bean.vip

import java.math.BigDecimal

data class CreateOrderModel(
    val amount: BigDecimal,
    val id: String,
    val orderDetails: List<OrderDetail>
)
