package com.valratro.music.modules.creator.review.music.upload_music

import androidx.compose.material.TabPosition
import androidx.compose.runtime.Composable

/**
 * Holds the no-op tab indicator and divider as single shared instances instead of new lambdas on
 * each recomposition.
 */
object ComposableSingletonsReviewMusicPage {
    // Tab indicator that draws nothing
    internal val noTabIndicator: @Composable (List<TabPosition>) -> Unit = {}

    // Tab divider that draws nothing
    internal val noTabDivider: @Composable () -> Unit = {}
}
