// Stand-in for androidx.activity's Compose setContent (Android-only AAR). The content is composed at
// once in a headless Compose scene (Compose Multiplatform's ImageComposeScene, effects on the main
// looper) that an Android view holds as the activity's content view. The view provides LocalContext,
// LocalConfiguration and LocalView, draws the scene into its canvas, turns touch events into pointer
// events, and exposes the provided content so that a test can drive the same content with Compose's
// UI-test API.
package androidx.activity.compose

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.Density
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import kotlinx.coroutines.Dispatchers
import org.jetbrains.skia.ColorAlphaType
import org.jetbrains.skia.ImageInfo

/**
 * A second call here makes a new host and scene, whereas the public setContent reuses an existing
 * ComposeView.
 */
fun ComponentActivity.setContent(content: @Composable () -> Unit) {
    val host = ComposeHostView(this)
    setContentView(host)
    host.compose(content)
}

class ComposeHostView(private val activity: ComponentActivity) : FrameLayout(activity) {

    /** The activity's content with the Android locals provided, as the scene composes it. */
    lateinit var content: @Composable () -> Unit
        private set

    private lateinit var scene: ImageComposeScene

    init {
        setWillNotDraw(false)
    }

    internal fun compose(appContent: @Composable () -> Unit) {
        content = {
            CompositionLocalProvider(
                LocalContext provides activity,
                LocalConfiguration provides activity.resources.configuration,
                LocalView provides this
            ) { appContent() }
        }
        val metrics = activity.resources.displayMetrics
        scene = ImageComposeScene(
            width = metrics.widthPixels,
            height = metrics.heightPixels,
            density = Density(metrics.density, activity.resources.configuration.fontScale),
            coroutineContext = Dispatchers.Main,
            content = content
        )
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                removeCallbacks(nextFrame)
                scene.close()
            }
        })
    }

    private val nextFrame = Runnable { render() }

    /**
     * Runs a frame at the main looper's clock (recomposition, layout, animations) and returns it.
     * While the scene has work left (an animation, a dialog closing), the next frame follows on the
     * main looper, as the display's frames do on a device.
     */
    fun render(): org.jetbrains.skia.Image = scene.render(SystemClock.uptimeMillis() * 1_000_000).also {
        removeCallbacks(nextFrame)
        if (scene.hasInvalidations()) postDelayed(nextFrame, 16)
    }

    /** A frame encoded as PNG. */
    fun renderPng(): ByteArray = render().encodeToData(org.jetbrains.skia.EncodedImageFormat.PNG)!!.bytes

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val image = render()
        val bytes = org.jetbrains.skia.Bitmap.makeFromImage(image)
            .readPixels(ImageInfo.makeN32(image.width, image.height, ColorAlphaType.UNPREMUL), image.width * 4, 0, 0)!!
        val pixels = IntArray(image.width * image.height)
        java.nio.ByteBuffer.wrap(bytes).order(java.nio.ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(pixels)
        canvas.drawBitmap(Bitmap.createBitmap(pixels, image.width, image.height, Bitmap.Config.ARGB_8888), 0f, 0f, null)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only a single pointer is handled; pointer-down and pointer-up events of other fingers
        // are dropped.
        val type = when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> PointerEventType.Press
            MotionEvent.ACTION_MOVE -> PointerEventType.Move
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> PointerEventType.Release
            else -> return false
        }
        render()
        scene.sendPointerEvent(type, Offset(event.x, event.y))
        render()
        return true
    }
}
