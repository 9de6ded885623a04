/*
 * One order line: a membership id plus a quantity that defaults to one.
 */
package com.valratro.music.params.order

data class CreateOrderBody(
    val membershipId:String,
    val count:Int = 1
)
