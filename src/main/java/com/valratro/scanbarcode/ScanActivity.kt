/*
 * Sets up an edge-to-edge window with transparent status and navigation bars and no title, then
 * installs an empty Compose content.
 */
package com.valratro.scanbarcode

import android.os.Bundle
import android.view.Window
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.core.view.WindowCompat

class ScanActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Passing false lets content draw behind the system bars, which the transparent colors
        // below then show through.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.Transparent.toArgb()
        window.navigationBarColor = Color.Transparent.toArgb()
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContent {
        }
    }
}
