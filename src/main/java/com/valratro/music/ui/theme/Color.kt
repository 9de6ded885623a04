/*
 * Shared Compose color constants, each given as a 32-bit ARGB value in the form 0xAARRGGBB. Every
 * one is fully opaque except Transparent, and several names simply spell out their own hex value.
 */
package com.valratro.music.ui.theme

import androidx.compose.ui.graphics.Color

val BLUE = Color(0xFF193F54)
val Red = Color(0xFFF44336)
val Purple80 = Color(0xFFD0BCFF)
val PurpleGrey80 = Color(0xFFCCC2DC)
val Pink80 = Color(0xFFEFB8C8)

val Purple40 = Color(0xFF6650a4)
val PurpleGrey40 = Color(0xFF625b71)
val Pink40 = Color(0xFF7D5260)

val Black = Color(0xFF000000)
val White = Color(0xFFFFFFFF)

val Black333 = Color(0xFF333333)
val Black666 = Color(0xFF666666)
val Black999 = Color(0xFF999999)
val DividerColor = Color(0xFFDBDBDB)
val FFF5F5F5 = Color(0xFFF5F5F5)
val FFFF8F1F = Color(0xFFFF8F1F)
val FF73FAE4 = Color(0xFF73FAE4)
val FF00ECC7 = Color(0xFF00ECC7)
val FF00ECCB = Color(0xFF00ECCB)
val FF9EFEEE = Color(0xFF9EFEEE)
val FFF0FFFD = Color(0xFFF0FFFD)
val FFA4A4A5 = Color(0xFFA4A4A5)
val BgColor = Color(0xFFEEFAFF)
val FFA2C2FE = Color(0xFFA2C2FE)
val FFCECFCF = Color(0xFFCECFCF)
val FF7E7D7D = Color(0xFF7E7D7D)
/**
 * The alpha byte is zero, so this draws nothing whatever its RGB bits.
 */
val Transparent = Color(0x00000000)
val FF7BFFED = Color(0xFF7BFFED)
val FFC0C7C5 = Color(0xFFC0C7C5)
val FFECFFFC = Color(0xFFECFFFC)
val FFF3FFFD = Color(0xFFF3FFFD)
val FF00C4A1 = Color(0xFF00C4A1)
val FF00FFDD = Color(0xFF00FFDD)
val FFA3C0FD = Color(0xFFA3C0FD)
val FFD3FFF8 = Color(0xFFD3FFF8)
