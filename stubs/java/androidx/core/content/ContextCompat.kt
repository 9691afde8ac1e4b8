// Stand-in for androidx.core's ContextCompat (Android-only AAR): permission check on the platform.
package androidx.core.content

import android.content.Context

object ContextCompat {
    @JvmStatic
    fun checkSelfPermission(context: Context, permission: String): Int = context.checkSelfPermission(permission)
}
