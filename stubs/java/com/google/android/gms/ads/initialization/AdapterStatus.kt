// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served by Maven Central):
// com.google.android.gms.ads.initialization.AdapterStatus, whether one ad adapter is ready.
package com.google.android.gms.ads.initialization

class AdapterStatus(val initializationState: State) {
    enum class State { NOT_READY, READY }
}
