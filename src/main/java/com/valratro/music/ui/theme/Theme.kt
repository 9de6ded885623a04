/*
 * Sets up the app's Compose theme. MusicTheme uses the darkTheme flag to pick a Material palette
 * and a CustomColor palette, sets the toast style, and makes the window draw edge to edge behind
 * transparent system bars. The custom palette reaches content through CustomColorTheme, and the
 * Material colors and Typography reach it through MaterialTheme. An overriding LocalDensity then
 * makes content lay out against a fixed width of 375 units. Both custom palettes are built once,
 * from the default arguments of customDarkColors and customLightColors.
 */
package com.valratro.music.ui.theme

import android.app.Activity
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.Density
import androidx.core.view.WindowCompat
import com.hjq.toast.Toaster
import com.hjq.toast.style.BlackToastStyle
import com.hjq.toast.style.WhiteToastStyle

private val customDarkColorScheme = customDarkColors()
private val customLightColorScheme = customLightColors()

/**
 * Composables that read this outside MusicTheme get the light custom palette as the default.
 */
val CustomColorTheme = compositionLocalOf { customLightColorScheme }

private val DarkColorScheme = darkColors(
    primary = Purple80,
    secondary = PurpleGrey80,
    secondaryVariant = Pink80,
    background = Black,
)

private val LightColorScheme = lightColors(
    primary = Purple40,
    secondary = PurpleGrey40,
    secondaryVariant = Pink40,
    background = BgColor,
)

/**
 * Maps each argument onto the matching CustomColor field, with textColor going to blackAndWhite,
 * so callers override only the slots they need.
 */
fun customDarkColors(
    textColor: Color = Color.White,
    whiteAndBlack333: Color = Black333,
    whiteAndBlack: Color = Black,
    ecfffcAndBlack333: Color = Black333,
    white10AndBlack10: Color = Black.copy(alpha = 0.1f),
    black10AndWhite10: Color = White.copy(alpha = 0.1f),
    black40AndWhite40: Color = White.copy(alpha = 0.4f),
) = CustomColor(
    blackAndWhite = textColor,
    whiteAndBlack333 = whiteAndBlack333,
    whiteAndBlack = whiteAndBlack,
    ecfffcAndBlack333 = ecfffcAndBlack333,
    white10AndBlack10 = white10AndBlack10,
    black10AndWhite10 = black10AndWhite10,
    black40AndWhite40 = black40AndWhite40,
)

fun customLightColors(
    textColor: Color = Black,
    whiteAndBlack333: Color = White,
    whiteAndBlack: Color = White,
    ecfffcAndBlack333: Color = FFECFFFC,
    white10AndBlack10: Color = White.copy(alpha = 0.1f),
    black10AndWhite10: Color = Black.copy(alpha = 0.1f),
    black40AndWhite40: Color = Black.copy(alpha = 0.4f),
) = CustomColor(
    blackAndWhite = textColor,
    whiteAndBlack333 = whiteAndBlack333,
    whiteAndBlack = whiteAndBlack,
    ecfffcAndBlack333 = ecfffcAndBlack333,
    white10AndBlack10 = white10AndBlack10,
    black10AndWhite10 = black10AndWhite10,
    black40AndWhite40 = black40AndWhite40,
)

@Composable
fun MusicTheme(
    darkTheme: Boolean = false,
    content: @Composable () -> Unit
) {
    val colorScheme = if (darkTheme) {
        DarkColorScheme
    } else {
        LightColorScheme
    }
    // Keyed on Unit, so the toast style is set only when MusicTheme enters composition; a later
    // change of darkTheme does not run it again.
    LaunchedEffect(Unit) {
        if (darkTheme) Toaster.setStyle(WhiteToastStyle()) else Toaster.setStyle(BlackToastStyle())
    }
    val view = LocalView.current
    SideEffect {
        // The view's context must be an Activity itself, or this cast throws.
        val window = (view.context as Activity).window
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.Transparent.toArgb()
        window.navigationBarColor = Color.Transparent.toArgb()
        WindowCompat.getInsetsController(window, view).apply {
            // Both are set to true whatever darkTheme is, so the system bars are drawn for a light
            // background, with dark icons.
            isAppearanceLightStatusBars = true
            isAppearanceLightNavigationBars = true
        }
    }
    val fontScale = LocalDensity.current.fontScale
    // Holds pixels, not dp. With widthPixels 1080 the density becomes 1080 / 375 = 2.88, so 375 dp
    // span the full 1080 px; fontScale is carried over unchanged.
    val widthDp = LocalContext.current.resources.displayMetrics.widthPixels
    val customColorTheme =
        if (darkTheme) customDarkColorScheme else customLightColorScheme
    CompositionLocalProvider(CustomColorTheme provides customColorTheme) {
        MaterialTheme(colors = colorScheme, typography = Typography) {
            // Scale density so that the screen width always equals 375 dp
            CompositionLocalProvider(LocalDensity provides Density(widthDp / 375f, fontScale)) {
                content()
            }
        }
    }
}
