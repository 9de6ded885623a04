/*
 * Keeps two shared composable lambdas: one shows the empty-page widget as a lazy list item, the
 * other draws nothing.
 */
package com.valratro.music.modules.singer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.valratro.music.widgets.EmptyPage

object `ComposableSingletons$SingerPageKt` {
    internal val `lambda$1456446341`: @Composable LazyItemScope.() -> Unit = {
        EmptyPage()
    }

    internal val `lambda$139384859`: @Composable () -> Unit = {
    }
}
