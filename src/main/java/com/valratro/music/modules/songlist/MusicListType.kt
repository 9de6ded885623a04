/*
 * Lists the two song-list kinds, each with a changeable label.
 */
package com.valratro.music.modules.songlist

enum class MusicListType(var typeName: String) {
    Ranking("热歌榜"),
    NewMusic("新歌榜");
}
