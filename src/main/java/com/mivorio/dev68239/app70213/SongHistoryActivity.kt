/*
 * Shows a web page for a song history screen, passed to the activity as the "url" intent extra,
 * inside a Compose layout. The activity closes when that extra is missing; otherwise the layout
 * stacks a full-screen background image, a back button, a WebView that loads the url, and an ad
 * banner along the bottom. Every size comes from the current screen size in dp, with fixed
 * minimums. The WebView created in the AndroidView factory is kept in remembered state so the
 * dispose effect can stop and destroy it when the screen leaves composition. After each page load,
 * an injected script clicks cookie-consent buttons and hides consent elements.
 */
package com.mivorio.dev68239.app70213

import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.mivorio.dev68239.app70213.ui.components.AdBanner
import com.mivorio.dev68239.app70213.ui.theme.BanovinaTheme
import com.mivorio.dev68239.app70213.util.BitmapLoader

/**
 * Shows a channel's song history page; started from StreamScreen's "Vidi više" with the "url" and
 * "title" extras. Without a url there is nothing to show, so it closes at once.
 */
class SongHistoryActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra("url")
        // Returning right after finish() means setContent never runs, so no UI is composed for an
        // intent without a url.
        if (url == null) {
            finish()
            return
        }
        // A missing title becomes an empty string rather than null.
        val title = intent.getStringExtra("title") ?: ""
        setContent {
            BanovinaTheme {
                // The on-screen back button finishes this activity.
                SongHistoryScreen(url = url, title = title, onBackClick = { finish() })
            }
        }
    }
}

/**
 * Lays out its children in one Box, where later children draw on top: the background first, then
 * the back button, then the web content box.
 */
@Composable
fun SongHistoryScreen(
    url: String,
    title: String,
    onBackClick: () -> Unit
) {
    val context = LocalContext.current
    val screenWidth = LocalConfiguration.current.screenWidthDp.dp
    val screenHeight = LocalConfiguration.current.screenHeightDp.dp
    
    // Calculate responsive sizes based on screen size
    val buttonSize = maxOf(48.dp, screenWidth * 0.12f)
    // On a 400dp-wide screen, 12% and 6% give 48dp and 24dp, the same as the floors. On a
    // 600dp-wide screen they give 72dp and 36dp.
    val iconSize = maxOf(24.dp, screenWidth * 0.06f)
    // On an 800dp-tall screen, 4% is 32dp, which equals the floor; the page starts at least that
    // far down, and below the back button.
    val topPadding = maxOf(32.dp, screenHeight * 0.04f)
    // This value is used both as padding around the back button and in the top offset of the web
    // content.
    val horizontalPadding = maxOf(16.dp, screenWidth * 0.04f)
    
    // Load the history background image with scaling
    val backgroundImage = produceState(
        initialValue = painterResource(id = R.drawable.history),
        key1 = context
    ) {
        // The first frame shows the plain drawable painter. It is then replaced by the painter the
        // loader returns for the same drawable. Keying on context reruns the load only when the
        // context changes.
        value = BitmapLoader.INSTANCE.loadScaledBitmapAsPainter(
            context,
            R.drawable.history,
            R.drawable.history
        )
    }.value
    
    // Stays null until the AndroidView factory runs. Remembering it keeps the same holder across
    // recompositions so onDispose can reach the view.
    val webView = remember { mutableStateOf<WebView?>(null) }
    
    // Clean up WebView when leaving the screen
    DisposableEffect(Unit) {
        onDispose {
            // The null check covers leaving composition before the factory has run. The order
            // matters: loading stops, history and cache are cleared (true also removes disk
            // files), a blank page is loaded, then the view is paused and emptied. destroy() comes
            // last because the view must not be used after it.
            webView.value?.let { wv ->
                wv.stopLoading()
                wv.clearHistory()
                wv.clearCache(true)
                wv.loadUrl("about:blank")
                wv.onPause()
                wv.removeAllViews()
                wv.destroy()
            }
        }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        // Background image that scales to full screen size
        Image(
            painter = backgroundImage,
            contentDescription = "Background",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds
        )
        
        // Back button positioned at top left
        IconButton(
            onClick = onBackClick,
            modifier = Modifier
                .padding(horizontalPadding)
                .size(buttonSize)
        ) {
            Icon(
                painter = painterResource(id = R.drawable.ic_back),
                contentDescription = "Natrag",
                modifier = Modifier.size(iconSize),
                tint = Color.White
            )
        }

        // The top offset is whichever is larger: the screen-based padding or the space the back
        // button takes. On a 400x800dp screen that is max(32dp, 16dp + 48dp) = 64dp.
        Box(modifier = Modifier
            .fillMaxSize()
            .padding(top = maxOf(topPadding, horizontalPadding + buttonSize))) {
            // The factory runs only when the view is first created, and there is no update block.
            // If a different url arrives on recomposition, the page already shown is not reloaded.
            AndroidView(
                factory = { ctx ->
                    WebView(ctx).apply {
                        // Initialize WebView
                        webView.value = this

                        // Configure WebView settings
                        settings.apply {
                            // JavaScript must be on for the script injected in onPageFinished to
                            // run. DOM storage gives that script a window.localStorage to write
                            // to.
                            javaScriptEnabled = true
                            domStorageEnabled = true
                            databaseEnabled = true
                            // Every load goes to the network instead of reading the HTTP cache.
                            cacheMode = WebSettings.LOAD_NO_CACHE
                            setRenderPriority(WebSettings.RenderPriority.HIGH)
                            allowContentAccess = true
                            allowFileAccess = true
                            blockNetworkImage = false
                            loadsImagesAutomatically = true
                            // Together with overview mode, the page is laid out at its own
                            // viewport width and zoomed out to fit the screen width.
                            useWideViewPort = true
                            loadWithOverviewMode = true
                            // Pinch zoom works, but no on-screen zoom buttons are drawn.
                            setSupportZoom(true)
                            builtInZoomControls = true
                            displayZoomControls = false
                            // Responsive zoom based on screen size
                            textZoom = when {
                                // A 320dp-wide screen gets 120% text, and a 400dp one gets 110%. A
                                // screen exactly 480dp wide gets 100%, since both checks use
                                // strict less-than.
                                screenWidth < 360.dp -> 120
                                screenWidth < 480.dp -> 110
                                else -> 100
                            }
                        }

                        // Set WebViewClient to handle page loads and errors
                        webViewClient = object : WebViewClient() {
                            // Runs after each finished load, including the about:blank loads made
                            // on errors, so the script below can run several times per screen.
                            override fun onPageFinished(view: WebView, url: String) {
                                // The script waits one second after load, then clicks the button
                                // with that data-testid. It hides every element whose class or id
                                // contains "cookie" or "consent" and writes two localStorage keys.
                                // Finally it clicks any button whose lower-cased text contains the
                                // given fragment. The null callback ignores the result.
                                super.onPageFinished(view, url)
                                // Try to find and click the accept button
                                try {
                                    // Execute JavaScript with a delay
                                    view.evaluateJavascript("""
                                        (function() {
                                            setTimeout(function() {
                                                try {
                                                    // Attempt to click the accept button
                                                    var acceptButton = document.querySelector('button[data-testid="uc-accept-all-button"]');
                                                    if (acceptButton) {
                                                        acceptButton.click();
                                                    }
                                                    
                                                    // Hide any cookie consent dialogs
                                                    var dialogs = document.querySelectorAll('[class*="cookie"], [id*="cookie"], [class*="consent"], [id*="consent"]');
                                                    dialogs.forEach(function(dialog) {
                                                        if (dialog) dialog.style.display = 'none';
                                                    });
                                                    
                                                    // Set cookie consent in localStorage
                                                    if (window.localStorage) {
                                                        localStorage.setItem('cookieConsent', 'accepted');
                                                        localStorage.setItem('gdpr-settings', 'accepted');
                                                    }
                                                    
                                                    // Additional attempts to find and click accept buttons
                                                    var buttons = document.querySelectorAll('button');
                                                    buttons.forEach(function(button) {
                                                        if (button && button.textContent && button.textContent.toLowerCase().includes('prista')) {
                                                            button.click();
                                                        }
                                                    });
                                                } catch (e) {
                                                    console.error('Error in cookie consent handling:', e);
                                                }
                                            }, 1000); // Delay execution by 1 second
                                        })();
                                    """.trimIndent(), null)
                                } catch (e: Exception) {
                                    // This catch only sees exceptions from the evaluateJavascript
                                    // call itself. Errors inside the script are caught by the
                                    // script and logged to the page console.
                                    e.printStackTrace()
                                }
                            }

                            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                                super.onReceivedError(view, errorCode, description, failingUrl)
                                // A load error replaces the page with a blank one, so the error
                                // page is not left showing.
                                view?.loadUrl("about:blank")
                            }
                        }

                        // Enable hardware acceleration
                        setLayerType(WebView.LAYER_TYPE_HARDWARE, null)

                        // Load the URL
                        try {
                            // If loadUrl throws, the view falls back to a blank page instead of
                            // propagating the exception out of the factory.
                            loadUrl(url)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            loadUrl("about:blank")
                        }
                    }
                },
                modifier = Modifier.fillMaxSize()
            )

            // Ad banner at the bottom
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .padding(bottom = maxOf(16.dp, screenHeight * 0.02f))
            ) {
                // On an 800dp-tall screen, the banner sits 16dp above the bottom edge with 8dp of
                // vertical padding. The banner is drawn over the lower part of the WebView, not
                // below it.
                AdBanner(
                    modifier = Modifier
                        .padding(
                            horizontal = 0.dp,
                            vertical = maxOf(8.dp, screenHeight * 0.01f)
                        )
                )
            }
        }
    }
}
