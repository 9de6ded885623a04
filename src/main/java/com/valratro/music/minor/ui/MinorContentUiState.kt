/*
 * Holds one immutable snapshot of the minor content screen: identity, loading flag, message, home
 * content, classification lists, favorites and a complaint query code, each defaulting to null,
 * false or empty.
 */
package com.valratro.music.minor.ui

import com.valratro.music.bean.classify.MusicModel
import com.valratro.music.minor.content.MinorClassification
import com.valratro.music.minor.content.MinorHomeContent
import com.valratro.music.minor.network.VersionedMinorIdentity

/**
 * As a data class it compares by value and has copy, so changing one field yields a new instance
 * that keeps the others.
 */
data class MinorContentUiState(
    val identity: VersionedMinorIdentity? = null,
    val loading: Boolean = false,
    val message: String? = null,
    val home: MinorHomeContent? = null,
    val classifications: List<MinorClassification> = emptyList(),
    val classificationMusic: List<MusicModel> = emptyList(),
    val favorites: List<MusicModel> = emptyList(),
    val complaintQueryCode: String? = null
)
