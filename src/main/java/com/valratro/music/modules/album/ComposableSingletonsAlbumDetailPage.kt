/*
 * Holds three composable lambdas, each created once as a top-level value with a fixed integer key
 * and exposed as a plain JVM field, so every use shares the same instance instead of building a
 * new lambda on each recomposition. The first takes no receiver; the other two accept a
 * LazyItemScope argument, which they ignore, so they can be passed directly as lazy list item
 * content.
 */
package com.valratro.music.modules.album

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.unit.dp
import com.valratro.music.widgets.EmptyPage
import com.valratro.music.widgets.VSpacer

// Play icon shown on the album detail page.
@kotlin.jvm.JvmField
internal val lambda1: Function2<Composer, Int, Unit> = composableLambdaInstance(
    -1602101504,
    false,
    @Composable {
        // A null content description marks the icon as decorative, so accessibility services do
        // not announce it.
        Icon(
            imageVector = Icons.Default.PlayArrow,
            contentDescription = null,
        )
    }
)

// List item shown when the album has no songs.
@kotlin.jvm.JvmField
internal val lambda2: Function3<LazyItemScope, Composer, Int, Unit> =
    composableLambdaInstance(
        -327793304,
        false,
        @Composable { _: LazyItemScope ->
            EmptyPage()
        }
    )

// Spacer item at the end of the list.
@kotlin.jvm.JvmField
internal val lambda3: Function3<LazyItemScope, Composer, Int, Unit> =
    composableLambdaInstance(
        933629436,
        false,
        @Composable { _: LazyItemScope ->
            VSpacer(20.dp)
        }
    )
