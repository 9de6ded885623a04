package com.valratro.music.route

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.valratro.music.minor.ui.MinorPlaceholderPage

/**
 * Shown for any back stack entry it is bound to. It ignores the entry and shows only a fixed title
 * and description.
 */
val placeholderPage: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    MinorPlaceholderPage(
        title = "正在建立保护会话",
        description = "成人身份和播放已暂停。"
    )
}
