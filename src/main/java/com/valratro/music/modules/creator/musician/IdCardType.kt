/*
 * Enumerates the two sides, FRONT and BACK, that an ID card value can take.
 */
package com.valratro.music.modules.creator.musician

enum class IdCardType { FRONT, BACK }
