/*
 * Builds the app's Material 3 theme by choosing one of three color schemes, tinting the hosting
 * activity's status bar with the chosen scheme's primary color, and wrapping the given content in
 * MaterialTheme with that scheme and the package's typography. The wallpaper-based dynamic scheme
 * can only replace the dark palette; the light palette is always the fixed one.
 */
package com.mivorio.dev68239.app70213.ui.theme

import android.os.Build
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Both fixed palettes share the same primary and secondary colors and differ in background,
 * surface, tertiary and the colors drawn on them.
 */
private val DarkColorScheme = darkColorScheme(
    primary = Color(0xFFED1C24),
    onPrimary = Color.White,
    secondary = Color(0xFF00C2FF),
    onSecondary = Color.White,
    tertiary = Color(0xFFE0E0E0),
    onTertiary = Color.Black,
    background = Color(0xFF1E0024),
    onBackground = Color.White,
    surface = Color(0xFF2D0035),
    onSurface = Color.White,
)

private val LightColorScheme = lightColorScheme(
    primary = Color(0xFFED1C24),
    onPrimary = Color.White,
    secondary = Color(0xFF00C2FF),
    onSecondary = Color.White,
    tertiary = Color(0xFF1E0024),
    onTertiary = Color.White,
    background = Color.White,
    onBackground = Color(0xFF1E0024),
    surface = Color(0xFFF5F5F5),
    onSurface = Color(0xFF1E0024),
)

@Composable
fun BanovinaTheme(
    darkTheme: Boolean = true,
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit
) {
    // With darkTheme, on Android 12 and later with dynamicColor the wallpaper-based dark scheme is
    // used, otherwise DarkColorScheme; without it, LightColorScheme.
    val colorScheme = if (darkTheme && dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        dynamicDarkColorScheme(LocalContext.current)
    } else if (darkTheme) {
        DarkColorScheme
    } else {
        LightColorScheme
    }

    // Update status bar
    val view = LocalView.current
    // Edit mode is true in layout previews, where the view's context need not be an Activity, so
    // the window changes are skipped there.
    if (!view.isInEditMode) {
        // SideEffect runs after every successful composition, so the window follows whichever
        // scheme was chosen last.
        SideEffect {
            // Requires the view's context to be an Activity itself; any other context type makes
            // this cast throw.
            val window = (view.context as android.app.Activity).window
            // The bar takes the primary color in every branch, including the dynamic scheme.
            window.statusBarColor = colorScheme.primary.toArgb()
            // Light status bar icons are enabled only when darkTheme is false, with the light scheme.
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = !darkTheme
        }
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = typography,
        content = content
    )
}
