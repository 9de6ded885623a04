/*
 * Wraps a list of order lines so several travel as one object.
 */
package com.valratro.music.params.order

data class CreateOrderWrapperBody(
    val orderDetails:List<CreateOrderBody>
)
