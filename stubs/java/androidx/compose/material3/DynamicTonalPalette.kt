// Stand-in for Material 3's Android dynamicDarkColorScheme (Android-only): the dark scheme built from
// the platform's system palette colours (API 31+).
package androidx.compose.material3

import android.content.Context
import androidx.compose.ui.graphics.Color

fun dynamicDarkColorScheme(context: Context): ColorScheme {
    fun c(id: Int) = Color(context.getColor(id))
    // Roles not passed, such as tertiaryContainer and inverseSurface, keep darkColorScheme
    // defaults, whereas Material 3 derives them from the system palette.
    return darkColorScheme(
        primary = c(android.R.color.system_accent1_200),
        onPrimary = c(android.R.color.system_accent1_800),
        primaryContainer = c(android.R.color.system_accent1_700),
        onPrimaryContainer = c(android.R.color.system_accent1_100),
        secondary = c(android.R.color.system_accent2_200),
        onSecondary = c(android.R.color.system_accent2_800),
        secondaryContainer = c(android.R.color.system_accent2_700),
        onSecondaryContainer = c(android.R.color.system_accent2_100),
        tertiary = c(android.R.color.system_accent3_200),
        onTertiary = c(android.R.color.system_accent3_800),
        background = c(android.R.color.system_neutral1_900),
        onBackground = c(android.R.color.system_neutral1_100),
        surface = c(android.R.color.system_neutral1_900),
        onSurface = c(android.R.color.system_neutral1_100),
        surfaceVariant = c(android.R.color.system_neutral2_700),
        onSurfaceVariant = c(android.R.color.system_neutral2_200),
        outline = c(android.R.color.system_neutral2_400)
    )
}
