// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served by Maven Central):
// com.google.android.gms.ads.AdView. No ad is ever served: each loadAd() posts onAdFailedToLoad
// (code 3, "No fill.") to the main looper. Written in Java so Kotlin callers can use both
// `view.adSize = ...` and `setAdSize(...)`.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private int loadCount;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // No check of ad size or unit id; the SDK's loadAd throws IllegalStateException when
        // either is unset.
        if (destroyed) {
            return;
        }
        loadCount++;
        mainHandler.post(() -> {
            AdListener listener = adListener;
            if (!destroyed && listener != null) {
                listener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill."));
            }
        });
    }

    public void destroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
    }

    /** Test side: how many times loadAd() was called before destroy(). */
    public int getLoadCount() {
        return loadCount;
    }

    /** Test side: whether destroy() has been called. */
    public boolean isDestroyed() {
        return destroyed;
    }
}
