/*
 * Four constants naming kinds of playlist, with no data or behavior attached.
 */
package com.valratro.music.modules

enum class PlayListType {
    Ranking,
    NEW_MUSIC,
    HOME_FAVIRATE,
    DEFAULT
}
