package com.valratro.music.minor.ui

/**
 * Because this is a data class, commands that differ only in sequence compare unequal.
 */
data class MinorNavigationCommand(val route: String, val sequence: Long)
