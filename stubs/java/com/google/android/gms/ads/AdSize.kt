// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served by Maven Central):
// com.google.android.gms.ads.AdSize, a banner size in dp.
package com.google.android.gms.ads

import android.content.Context

class AdSize(val width: Int, val height: Int) {
    override fun equals(other: Any?): Boolean = other is AdSize && other.width == width && other.height == height

    override fun hashCode(): Int = 31 * width + height

    override fun toString(): String = "${width}x${height}"

    companion object {
        @JvmField
        val BANNER = AdSize(320, 50)

        /** Keeps the given width; the height steps up with it (50 below 468 dp, 60 below 728 dp, else 90). */
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int): AdSize {
            // Fixed steps; the real SDK derives the height from the screen.
            val height = when {
                width < 468 -> 50
                width < 728 -> 60
                else -> 90
            }
            return AdSize(width, height)
        }
    }
}
