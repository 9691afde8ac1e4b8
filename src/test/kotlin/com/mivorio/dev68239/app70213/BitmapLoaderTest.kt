/*
 * Checks three things in BitmapLoader, for both the bitmap and the painter forms. It checks
 * scaling to the screen width and the size caps on a large screen. It also checks the fallback
 * from a missing resource to a second one, and then to a single pixel.
 */
package com.mivorio.dev68239.app70213

import android.graphics.Bitmap
import androidx.compose.ui.geometry.Size
import com.mivorio.dev68239.app70213.util.BitmapLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** BitmapLoader; R.drawable.main is 2400x4000, the test screen 411x891 px. */
@RunWith(RobolectricTestRunner::class)
class BitmapLoaderTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Used as a drawable id that has no resource behind it.
     */
    private val missing = 0x7f7fffff

    private fun Bitmap.size() = width to height

    @Test
    fun largeDrawableDecodesScaledToTheScreenWidth() {
        val bitmap = BitmapLoader.INSTANCE.loadScaledBitmap(app, R.drawable.main, R.drawable.logo_main)
        // Scaling 2400x4000 to the 411 px width keeps the aspect ratio: 4000 x 411 / 2400 = 685.
        assertEquals(411 to 685, bitmap.size())
        val painter = BitmapLoader.INSTANCE.loadScaledBitmapAsPainter(app, R.drawable.main, R.drawable.logo_main)
        assertEquals(Size(411f, 685f), painter.intrinsicSize)
    }

    @Test
    fun onAScreenPast2048PxTheBitmapStaysWithinTheCaps() {
        // 1600 dp at xhdpi is 3200 px wide, which is past 2048, so the caps come into play.
        RuntimeEnvironment.setQualifiers("w1600dp-h2400dp-xhdpi")
        val bitmap = BitmapLoader.INSTANCE.loadScaledBitmap(app, R.drawable.main, R.drawable.logo_main)
        assertTrue(bitmap.size().toString(), bitmap.width <= 2048 && bitmap.height <= 2048)
        // 4194304 is 2048 x 2048.
        assertTrue(bitmap.width.toLong() * bitmap.height <= 4194304)
        // The image is taller than it is wide, so its height meets the 2048 cap first. The width
        // follows the 2400/4000 ratio, at about 1229.
        assertEquals(2048, bitmap.height)
        assertEquals(2400.0 / 4000, bitmap.width / 2048.0, 0.01)
    }

    @Test
    fun aMissingResourceFallsBackAndBothMissingGiveOnePixel() {
        // The logo loaded on its own gives the size that the fallback cases are compared against.
        val logo = BitmapLoader.INSTANCE.loadScaledBitmap(app, R.drawable.logo_main, 0)
        assertEquals(logo.size(), BitmapLoader.INSTANCE.loadScaledBitmap(app, missing, R.drawable.logo_main).size())
        // With neither id present, the loader still returns a bitmap of one pixel.
        assertEquals(1 to 1, BitmapLoader.INSTANCE.loadScaledBitmap(app, missing, missing).size())
        val logoPainter = BitmapLoader.INSTANCE.loadScaledBitmapAsPainter(app, missing, R.drawable.logo_main)
        assertEquals(Size(logo.width.toFloat(), logo.height.toFloat()), logoPainter.intrinsicSize)
        assertEquals(Size(1f, 1f), BitmapLoader.INSTANCE.loadScaledBitmapAsPainter(app, missing, missing).intrinsicSize)
    }
}
