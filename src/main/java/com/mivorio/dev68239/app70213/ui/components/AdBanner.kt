/*
 * Shows an adaptive anchored banner ad in a fixed 90dp slot, with a spinner while a load is in
 * flight and a text line after a failure. The AndroidView factory builds the AdView that is shown,
 * keeps it in composition state, attaches a listener and starts the first load. The listener
 * drives the isLoading, loadError and retryCount state: a failure schedules a retry, and a success
 * schedules a refresh. Both run in a coroutine scope tied to the composable, and the view is
 * destroyed when the composable leaves. A delayed helper call also builds a second AdView, which
 * is dropped if the factory's view already exists.
 */
package com.mivorio.dev68239.app70213.ui.components

import android.content.Context
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * AdBanner komponenta sa adaptivnim banner oglasom, ponovnim pokušajima i osvežavanjem
 */
@Composable
fun AdBanner(
    modifier: Modifier = Modifier,
    adUnitId: String = "ca-app-pub-0000000000000000/0000000000"
) {
    val context = LocalContext.current
    // Read once here and passed both to the factory and to the helper, so both views are sized
    // from the same width in dp.
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    
    // Čuvamo referencu na AdView za pravilno oslobađanje resursa
    var adView by remember { mutableStateOf<AdView?>(null) }
    
    // State za praćenje stanja učitavanja reklame
    var isLoading by remember { mutableStateOf(true) }
    // Set by failures and by a refresh that throws, and cleared only by a successful load.
    var loadError by remember { mutableStateOf(false) }
    // Counts consecutive failures. For example, after four failures in a row only the first three
    // schedule a retry, and a success sets it back to zero.
    var retryCount by remember { mutableStateOf(0) }
    
    // The retry and refresh coroutines launched here are cancelled when AdBanner leaves
    // composition.
    val coroutineScope = rememberCoroutineScope()
    
    // LaunchedEffect za učitavanje reklame
    LaunchedEffect(Unit) {
        // Odloži učitavanje reklame
        delay(100)
        // The callback gets the view once loadAd has been called, not once the ad has arrived. If
        // building the view throws, the callback is never called. The view the factory made (the
        // one shown, retried and destroyed on dispose) is kept; this extra view is then destroyed.
        loadAd(context, adUnitId, screenWidthDp) { newAdView ->
            if (adView == null) adView = newAdView else newAdView.destroy()
        }
    }
    
    // Pravilno brisanje resursa reklame pri uklanjanju komponente
    DisposableEffect(Unit) {
        // Runs once when the composable is removed, and destroys whichever view the state holds at
        // that moment.
        onDispose {
            adView?.destroy()
            // Clearing the state means any later adView?.let in this composable skips the
            // destroyed view.
            adView = null
        }
    }
    
    // Box stacks the indicator, the text and the AdView in the centre, and the slot keeps its 90dp
    // height in every state.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(90.dp) // Visina prostora za banner reklame
            .background(Color.Transparent),
        contentAlignment = Alignment.Center
    ) {
        // Prikazuj indikator učitavanja ili zadrži prazno mesto
        if (isLoading) {
            // After a failure isLoading is false, but a retry sets it back to true while loadError
            // stays true. During a retry the spinner and the text therefore show together.
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center),
                color = MaterialTheme.colorScheme.primary,
                strokeWidth = 2.dp
            )
        }
        // While set, this text stays on screen, even during retries, until a later load succeeds.
        if (loadError) {
            Text(
                text = "Učitavanje oglasa...",
                modifier = Modifier.align(Alignment.Center),
                color = Color.White.copy(alpha = 0.7f),
                textAlign = TextAlign.Center
            )
        }
        
        // AndroidView za Google AdView
        AndroidView(
            modifier = Modifier.fillMaxWidth(),
            factory = { context ->
                val view = AdView(context)
                adView = view
                view.adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                    context,
                    screenWidthDp
                )
                view.adUnitId = adUnitId
                
                // Postavi callback za praćenje
                view.adListener = object : AdListener() {
                    // Clicks are only logged and change no state.
                    override fun onAdClicked() {
                        super.onAdClicked()
                        Log.d(TAG, "Ad clicked")
                    }
                    
                    override fun onAdFailedToLoad(error: LoadAdError) {
                        super.onAdFailedToLoad(error)
                        Log.e(TAG, "Ad failed to load: ${error.message} (code: ${error.code})")
                        // Leaving loading before deciding on a retry means the spinner stops even
                        // when no retries remain.
                        isLoading = false
                        loadError = true
                        
                        // Pokušaj ponovno učitavanje nakon vremena oporavka
                        if (retryCount < MAX_RETRIES) {
                            // The counter is raised before the delayed retry, so a failure that
                            // arrives before it fires sees the new count.
                            retryCount++
                            coroutineScope.launch {
                                delay(RETRY_TIME)
                                adView?.let {
                                    // A view that is not attached gets no retry, and nothing
                                    // schedules another, so the slot stays in the error state.
                                    if (it.isAttachedToWindow) {
                                        try {
                                            isLoading = true
                                            // The retry reuses the same view and listener, so its
                                            // outcome comes back to onAdFailedToLoad or
                                            // onAdLoaded.
                                            it.loadAd(createOptimizedAdRequest())
                                        } catch (e: Exception) {
                                            Log.e(TAG, "Error retrying ad load: ${e.message}")
                                            isLoading = false
                                        }
                                    }
                                }
                            }
                        }
                    }
                    
                    // Impressions are only logged.
                    override fun onAdImpression() {
                        super.onAdImpression()
                        Log.d(TAG, "Ad impression recorded")
                    }
                    
                    override fun onAdLoaded() {
                        super.onAdLoaded()
                        Log.d(TAG, "Banner ad loaded successfully")
                        isLoading = false
                        loadError = false
                        // The count restarts, so each new streak of failures gets up to
                        // MAX_RETRIES attempts again.
                        retryCount = 0 // Resetuj brojač ponavljanja nakon uspešnog učitavanja
                        
                        // Planiraj osvežavanje
                        coroutineScope.launch {
                            // Each success schedules another load 45 seconds later, so an attached
                            // banner keeps reloading in a loop. Every refresh passes back through
                            // this listener.
                            delay(BANNER_REFRESH_TIME)
                            // Osveži reklamu samo ako je View i dalje prikazan
                            adView?.let {
                                if (it.isAttachedToWindow) {
                                    try {
                                        isLoading = true
                                        it.loadAd(createOptimizedAdRequest())
                                    } catch (e: Exception) {
                                        Log.e(TAG, "Error reloading ad: ${e.message}")
                                        isLoading = false
                                        // A thrown refresh sets the error but does not count as a
                                        // retry, because no listener callback follows it.
                                        loadError = true
                                    }
                                }
                            }
                        }
                    }
                }
                
                // Početno učitavanje reklame
                try {
                    // The listener is set before this call, so the result of the first load
                    // reaches it.
                    view.loadAd(createOptimizedAdRequest())
                } catch (e: Exception) {
                    Log.e(TAG, "Error during initial ad load: ${e.message}")
                    isLoading = false
                    loadError = true
                }
                
                view
            },
            update = {
                // Sačuvaj referencu u composable state-u
                adView = it
            }
        )
    }
}

// Kreiranje AdRequest instance sa kraćim HTTP timeout-om
private fun createOptimizedAdRequest(): AdRequest {
    // Called for every load (initial, retry, refresh and the helper's), so each request is built
    // fresh with the same 10000 ms HTTP timeout.
    return AdRequest.Builder()
        .setHttpTimeoutMillis(10000) // 10 sekundi
        .build()
}

private const val TAG = "AdBanner"
/**
 * Caps retries per failure streak, not per composable lifetime.
 */
private const val MAX_RETRIES = 3
private const val RETRY_TIME = 5000L // 5 sekundi
/**
 * Delay after a successful load before the next refresh starts.
 */
private const val BANNER_REFRESH_TIME = 45000L // 45 sekundi

/**
 * Pomoćna funkcija za učitavanje reklame van composable konteksta
 */
private fun loadAd(
    context: Context, 
    adUnitId: String,
    screenWidthDp: Int,
    onAdViewLoaded: (AdView) -> Unit
) {
    try {
        // This view gets no AdListener, so its load result never changes isLoading, loadError or
        // retryCount.
        val adView = AdView(context)
        adView.adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
            context, 
            screenWidthDp
        )
        adView.adUnitId = adUnitId
        adView.loadAd(createOptimizedAdRequest())
        // The callback gets the view only after loadAd returns without throwing.
        onAdViewLoaded(adView)
    } catch (e: Exception) {
        // Any exception while building the view, sizing it or starting the load ends up here, and
        // the callback is skipped.
        Log.e(TAG, "Error pre-loading ad: ${e.message}")
    }
}
