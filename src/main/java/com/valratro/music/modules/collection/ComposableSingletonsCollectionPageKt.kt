package com.valratro.music.modules.collection

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TabPosition
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.valratro.music.widgets.EmptyPage

// Shared composable lambdas of the collection page: an empty tab indicator, an empty
// divider and the full-size empty placeholder shown by the lists.
object ComposableSingletonsCollectionPageKt {

    /**
     * Draws nothing, so the tab row shows no indicator.
     */
    internal val `lambda$_1237701672`: @Composable (List<TabPosition>) -> Unit = { }

    /**
     * Draws nothing, so no divider appears under the tabs.
     */
    internal val `lambda$205758649`: @Composable () -> Unit = { }

    /**
     * Fills the parent list's whole size so the empty placeholder is centred in the empty area
     * rather than sized to content.
     */
    internal val `lambda$1226118951`: @Composable LazyItemScope.() -> Unit = {
        EmptyPage(Modifier.fillParentMaxSize())
    }

    internal val `lambda$_1744029707`: @Composable LazyItemScope.() -> Unit = {
        EmptyPage(Modifier.fillParentMaxSize())
    }

    internal val `lambda$173345718`: @Composable LazyItemScope.() -> Unit = {
        EmptyPage(Modifier.fillParentMaxSize())
    }
}
