// Stand-in for androidx.core's IconCompat (androidx.core is not served by Maven Central):
// an icon that is either a bitmap or a drawable resource id, made by the two factory methods the
// app calls (createWithBitmap, createWithResource).
package androidx.core.graphics.drawable

import android.content.Context
import android.graphics.Bitmap

class IconCompat private constructor(
    /** TYPE_BITMAP or TYPE_RESOURCE. */
    val type: Int,
    /** The bitmap for TYPE_BITMAP, null otherwise. */
    val bitmap: Bitmap?,
    /** The drawable resource id for TYPE_RESOURCE, 0 otherwise. */
    val resId: Int,
    /** Package of the context given to createWithResource, null for a bitmap icon. */
    val resPackage: String?,
) {
    companion object {
        const val TYPE_BITMAP = 1
        const val TYPE_RESOURCE = 2

        @JvmStatic
        fun createWithBitmap(bitmap: Bitmap): IconCompat = IconCompat(TYPE_BITMAP, bitmap, 0, null)

        /**
         * Accepts id 0; IconCompat throws IllegalArgumentException for it.
         */
        @JvmStatic
        fun createWithResource(context: Context, resId: Int): IconCompat =
            IconCompat(TYPE_RESOURCE, null, resId, context.packageName)
    }
}
