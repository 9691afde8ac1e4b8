// Stand-in for Compose UI's AndroidView (Android-only): the view is created once, attached under the
// host view that setContent made (so it is attached to the window), updated on each composition and
// detached when it leaves the composition. Its place in the layout is the given modifier's; the
// view itself is not drawn into the scene, but taps on its place stop there, as the view takes them.
package androidx.compose.ui.viewinterop

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView

@Composable
fun <T : View> AndroidView(
    factory: (Context) -> T,
    modifier: Modifier = Modifier,
    update: (T) -> Unit = {}
) {
    val context = LocalContext.current
    val host = LocalView.current as? ViewGroup
    val view = remember { factory(context) }
    DisposableEffect(view) {
        // Sized 0x0: unlike Compose's AndroidView, the view is never laid out to the modifier's
        // size.
        onMainThread { host?.addView(view, ViewGroup.LayoutParams(0, 0)) }
        onDispose { onMainThread { host?.removeView(view) } }
    }
    SideEffect { update(view) }
    Box(modifier.pointerInput(Unit) {
        awaitPointerEventScope { while (true) awaitPointerEvent().changes.forEach { it.consume() } }
    })
}

/** Views are only touched on the main thread; a composition on another thread posts there. */
private fun onMainThread(block: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post(block)
}
