// Stand-in for the Android for Cars App Library host API (not served by Maven Central):
// androidx.car.app.validation.HostValidator. A built validator keeps the allowlist read from a
// string-array resource; a host package is valid when its name appears in that list.
package androidx.car.app.validation

import android.content.Context
import androidx.annotation.ArrayRes

class HostValidator private constructor(
    val isAllowAllHosts: Boolean,
    /** Every entry of the allowlist array(s), in order (package names and certificate digests). */
    val allowedHosts: List<String>,
) {
    /**
     * Matches the package name only; the public validator also checks certificate digests.
     */
    fun isValidHost(packageName: String): Boolean = isAllowAllHosts || packageName in allowedHosts

    class Builder(private val context: Context) {
        private val hosts = mutableListOf<String>()

        fun addAllowedHosts(@ArrayRes allowListResId: Int): Builder {
            hosts += context.resources.getStringArray(allowListResId)
            return this
        }

        fun build(): HostValidator = HostValidator(false, hosts.toList())
    }

    companion object {
        @JvmField
        val ALLOW_ALL_HOSTS_VALIDATOR = HostValidator(true, emptyList())
    }
}
