// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served by Maven Central):
// com.google.android.gms.ads.MobileAds. Initialization always succeeds (reported on the main looper);
// the last request configuration is kept so a test can read it.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.initialization.AdapterStatus
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object MobileAds {
    @Volatile
    private var configuration: RequestConfiguration = RequestConfiguration.Builder().build()

    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        val status = InitializationStatus(
            mapOf(MobileAds::class.java.name to AdapterStatus(AdapterStatus.State.READY))
        )
        Handler(Looper.getMainLooper()).post { listener.onInitializationComplete(status) }
    }

    @JvmStatic
    fun setRequestConfiguration(requestConfiguration: RequestConfiguration) {
        configuration = requestConfiguration
    }

    @JvmStatic
    fun getRequestConfiguration(): RequestConfiguration = configuration
}
