// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served by Maven Central):
// com.google.android.gms.ads.AdRequest. httpTimeoutMillis reads 0 when never set.
package com.google.android.gms.ads

class AdRequest private constructor(val httpTimeoutMillis: Int) {
    class Builder {
        private var httpTimeoutMillis = 0

        fun setHttpTimeoutMillis(millis: Int): Builder = apply { httpTimeoutMillis = millis }

        fun build(): AdRequest = AdRequest(httpTimeoutMillis)
    }

    companion object {
        /** The error code AdView reports, since no ad is ever served. */
        const val ERROR_CODE_NO_FILL = 3
    }
}
