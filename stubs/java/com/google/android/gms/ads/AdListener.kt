// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served by Maven Central):
// com.google.android.gms.ads.AdListener, banner events; every callback does nothing unless overridden.
package com.google.android.gms.ads

abstract class AdListener {
    open fun onAdClicked() {}

    open fun onAdFailedToLoad(error: LoadAdError) {}

    open fun onAdImpression() {}

    open fun onAdLoaded() {}
}
