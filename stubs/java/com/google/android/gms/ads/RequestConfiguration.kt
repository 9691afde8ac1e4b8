// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served by Maven Central):
// com.google.android.gms.ads.RequestConfiguration. Tags left unset read as -1.
package com.google.android.gms.ads

/**
 * Holds the ad request tags and test device IDs set through Builder, where tags that are never set
 * stay -1 and the ID list is copied when set.
 */
class RequestConfiguration private constructor(
    val tagForChildDirectedTreatment: Int,
    val tagForUnderAgeOfConsent: Int,
    val testDeviceIds: List<String>,
) {
    class Builder {
        private var tagForChildDirectedTreatment = -1
        private var tagForUnderAgeOfConsent = -1
        private var testDeviceIds: List<String> = emptyList()

        fun setTagForChildDirectedTreatment(tag: Int): Builder = apply { tagForChildDirectedTreatment = tag }

        fun setTagForUnderAgeOfConsent(tag: Int): Builder = apply { tagForUnderAgeOfConsent = tag }

        fun setTestDeviceIds(ids: List<String>): Builder = apply { testDeviceIds = ids.toList() }

        fun build(): RequestConfiguration =
            RequestConfiguration(tagForChildDirectedTreatment, tagForUnderAgeOfConsent, testDeviceIds)
    }

    companion object {
        const val TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE = 0
        const val TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE = 0
    }
}
