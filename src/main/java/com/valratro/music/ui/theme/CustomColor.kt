package com.valratro.music.ui.theme

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color

/**
 * Custom theme color values for general use.
 */
class CustomColor(
    blackAndWhite: Color, //黑/白
    whiteAndBlack333: Color, //白/333黑
    whiteAndBlack: Color, //白/黑
    ecfffcAndBlack333: Color, //ECFFFC/黑色333
    white10AndBlack10: Color, //背景 白10 / 黑10
    black10AndWhite10: Color, //背景 黑10 / 白10
    black40AndWhite40: Color, //背景 黑40 / 白40
) {
    /**
     * Each parameter is copied once into snapshot state at construction. The properties are
     * read-only vals, so a new palette needs a new instance.
     */
    val blackAndWhite by mutableStateOf(blackAndWhite)
    val whiteAndBlack333 by mutableStateOf(whiteAndBlack333)
    val whiteAndBlack by mutableStateOf(whiteAndBlack)
    val ecfffcAndBlack333 by mutableStateOf(ecfffcAndBlack333)
    val white10AndBlack10 by mutableStateOf(white10AndBlack10)
    val black10AndWhite10 by mutableStateOf(black10AndWhite10)
    val black40AndWhite40 by mutableStateOf(black40AndWhite40)
}
