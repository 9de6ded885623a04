/*
 * Holds a reusable composable that paints the splash background image across its enclosing box.
 */
package com.valratro.music.modules.splash

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import com.valratro.music.R

object ComposableSingletonsSplashPage {
    /**
     * Crop scales uniformly to cover the box and trims overflow; the null description keeps
     * accessibility services from announcing it.
     */
    internal val splashBackground: @Composable BoxScope.() -> Unit = {
        Image(
            painter = painterResource(R.drawable.img_splash_bg),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
    }
}
