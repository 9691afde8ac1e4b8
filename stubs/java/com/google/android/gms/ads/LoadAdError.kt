// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served by Maven Central):
// com.google.android.gms.ads.LoadAdError, why an ad did not load (AdView reports code 3, "No fill.").
package com.google.android.gms.ads

class LoadAdError(val code: Int, val message: String) {
    override fun toString(): String = "LoadAdError(code=$code, message=$message)"
}
