/*
 * Holds one shared composable lambda that draws the scan drawable tinted white.
 */
package com.valratro.music.modules.vip

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import com.valratro.music.R
import com.valratro.music.ui.theme.White

internal object `ComposableSingletons$VipPageKt` {
  /**
   * With a null contentDescription, accessibility services treat the image as decorative and do
   * not announce it.
   */
  internal val `lambda$332567229`: @Composable () -> Unit = {
    Image(
      painter = painterResource(id = R.drawable.ic_scan),
      contentDescription = null,
      colorFilter = ColorFilter.tint(White),
    )
  }
}
