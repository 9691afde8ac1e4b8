// Stand-in for Compose UI's Android-only composition locals (compose-ui for Android is not on Maven
// Central; the desktop jars are used): the Context, Configuration and host View that setContent gives.
package androidx.compose.ui.platform

import android.content.Context
import android.content.res.Configuration
import android.view.View
import androidx.compose.runtime.staticCompositionLocalOf

val LocalContext = staticCompositionLocalOf<Context> { error("CompositionLocal LocalContext not present") }

val LocalConfiguration = staticCompositionLocalOf<Configuration> { error("CompositionLocal LocalConfiguration not present") }

val LocalView = staticCompositionLocalOf<View> { error("CompositionLocal LocalView not present") }
