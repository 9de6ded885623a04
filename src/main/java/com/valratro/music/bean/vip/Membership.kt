/*
 * Describes one membership plan: level, name, price, discounted price, discount and validity.
 */
package com.valratro.music.bean.vip

data class Membership(
    val discount: Double,
    val discountPrice: Double,
    val id: String,
    val membershipLevel: Int,
    val membershipName: String,
    val price: Double,
    val validity: Int
)
