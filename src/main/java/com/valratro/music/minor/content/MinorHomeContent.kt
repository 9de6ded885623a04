/*
 * Pairs the rankings and newest music lists in one value.
 */
package com.valratro.music.minor.content

import com.valratro.music.bean.classify.MusicModel

data class MinorHomeContent(
    val rankings: List<MusicModel>,
    val newest: List<MusicModel>
)
