/*
 * Describes one membership tier: its level and name, list and discounted prices, discount and
 * validity.
 */
package com.valratro.music.bean.vip

data class MemeberShipModel(
    val discount: Double,
    val discountPrice: Double,
    val id: String,
    val membershipLevel: Int,
    val membershipName: String,
    val price: Double,
    val validity: Int
)
