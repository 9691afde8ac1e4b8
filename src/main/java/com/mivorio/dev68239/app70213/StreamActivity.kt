/*
 * Full-screen player screen for one radio channel, chosen by name from an intent extra.
 * StreamActivity checks the channel, hides the system bars, stops the TV player and hosts
 * StreamScreen with the shared RadioViewModel. StreamScreen shows a per-channel background and a
 * play/pause button that toggles playback through the view model. It also shows the latest songs,
 * polled from a JSON feed every 30 seconds, an optional link to SongHistoryActivity and a banner.
 * RecentSongsList draws those songs with size and opacity falling off from the newest one. Most
 * sizes are fractions of the screen size with an upper cap.
 */
package com.mivorio.dev68239.app70213

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.mivorio.dev68239.app70213.service.RadioChannel
import com.mivorio.dev68239.app70213.ui.theme.BanovinaTheme
import com.mivorio.dev68239.app70213.viewmodel.RadioViewModel
import com.mivorio.dev68239.app70213.viewmodel.TvViewModel
import android.content.Intent
import android.util.Log
import android.webkit.WebView
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mivorio.dev68239.app70213.ui.components.AdBanner
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.json.JSONArray

class StreamActivity : ComponentActivity() {

    /**
     * Kept in a field so onDestroy can release the same player; it is set to null there
     * afterwards.
     */
    private var tvViewModel: TvViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra and a name not found in activeChannels both close the activity before
        // any UI is built.
        val channelName = intent.getStringExtra("channel_name")
        if (channelName == null) {
            finish()
            return
        }

        val channel = RadioChannel.activeChannels.find { it.channelName == channelName }
        if (channel == null) {
            finish()
            return
        }

        // Lets the layout draw under the system bars; with the immersive sticky flags below, the
        // bars stay hidden until the user swipes them in.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                )

        // This TvViewModel is built here and its player is stopped before radio content is shown;
        // the same player is released in onDestroy.
        tvViewModel = TvViewModel(application)
        tvViewModel?.player?.stop()

        // Its isPlaying and currentChannel flows drive the play button, and its playChannel and
        // stopPlayback calls change playback.
        val radioViewModel = RadioViewModel.getInstance(application)

        setContent {
            BanovinaTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    StreamScreen(
                        channel = channel,
                        viewModel = radioViewModel
                    )
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        tvViewModel?.player?.release()
        tvViewModel = null
    }
}

@Composable
fun RecentSongsList(songs: List<String>, screenWidth: Dp) {
    // Dinamički izračunaj veličine fonta
    val firstSongSize = (screenWidth * 0.038f).value.coerceAtLeast(15f).sp
    // Each size is a fraction of the width with a minimum. On a 360 dp screen the values 13.68,
    // 11.88 and 10.8 are raised to 15, 13 and 12 sp. A 600 dp screen gives 22.8, 19.8 and 18 sp.
    val secondSongSize = (screenWidth * 0.033f).value.coerceAtLeast(13f).sp
    val thirdSongSize = (screenWidth * 0.03f).value.coerceAtLeast(12f).sp
    
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 2.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        songs.forEachIndexed { index, song ->
            val alpha = when (index) {
                0 -> 1f
                1 -> 0.8f
                2 -> 0.6f
                else -> 0.4f
            }

            val extraPadding = if (index == 0) 4.dp else 0.dp
            
            // Odredi font size prema poziciji u listi
            val fontSize = when (index) {
                // Index 2 and above share the smallest size; the polling code supplies at most
                // three songs.
                0 -> firstSongSize
                1 -> secondSongSize
                else -> thirdSongSize
            }
            
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = extraPadding),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Only the first song is bold; every row is limited to one line, so a long title
                // cannot push the layout down.
                Text(
                    text = song,
                    color = Color.White.copy(alpha = alpha),
                    style = if (index == 0) {
                        MaterialTheme.typography.bodyLarge.copy(
                            fontSize = fontSize,
                            fontWeight = FontWeight.Bold,
                            letterSpacing = (-0.5).sp
                        )
                    } else {
                        MaterialTheme.typography.bodyMedium.copy(
                            fontSize = fontSize,
                            letterSpacing = (-0.5).sp
                        )
                    },
                    textAlign = TextAlign.Center,
                    maxLines = 1
                )
                
                if (index == 0) {
                    Surface(
                        modifier = Modifier.padding(start = 4.dp),
                        color = Color(0xFFED1C24),
                        shape = MaterialTheme.shapes.extraSmall
                    ) {
                    }
                }
            }
        }
    }
}

@Composable
fun StreamScreen(
    channel: RadioChannel,
    viewModel: RadioViewModel
) {
    val webView = remember { mutableStateOf<WebView?>(null) }
    // Both flows are needed because the button counts as playing only when playback is on and the
    // current channel is this screen's channel.
    val isPlaying by viewModel.isPlaying.collectAsState()
    val currentChannel by viewModel.currentChannel.collectAsState()
    val context = LocalContext.current
    // Filled by the polling effect below; it starts empty, so no songs show until the first fetch
    // succeeds.
    var recentSongs by remember { mutableStateOf<List<String>>(emptyList()) }
    
    // Dohvaćamo veličinu zaslona
    val configuration = LocalConfiguration.current
    val screenWidth = configuration.screenWidthDp.dp
    val screenHeight = configuration.screenHeightDp.dp
    
    // Izračunaj responzivne dimenzije
    val topBarHeight = (screenHeight * 0.07f).coerceAtMost(56.dp)
    // On a 360 by 800 dp screen the top bar is 0.07 × 800 = 56 dp, exactly the cap. The play
    // button is 108 dp, its icon 39.6 dp, the back icon 21.6 dp, the history icon 10.8 dp and the
    // side padding 14.4 dp. The play button reaches its 128 dp cap from about 427 dp of width.
    val playButtonSize = (screenWidth * 0.30f).coerceAtMost(128.dp)
    val playIconSize = (screenWidth * 0.11f).coerceAtMost(45.dp)
    val backIconSize = (screenWidth * 0.06f).coerceAtMost(24.dp)
    val historyIconSize = (screenWidth * 0.03f).coerceAtMost(12.dp)
    val horizontalPadding = (screenWidth * 0.04f).coerceAtMost(16.dp)
    val verticalPadding = screenHeight * 0.015f
    
    // The when has no else branch, so it must cover every channel; a new channel will not compile
    // until it gets a background here.
    val backgroundImage = when (channel) {
        RadioChannel.MAIN -> R.drawable.main_stream
        RadioChannel.TURBO -> R.drawable.turbo
        RadioChannel.LIGHT -> R.drawable.light
        RadioChannel.DOMOLJUBNI -> R.drawable.domoljubni
        RadioChannel.BOZIC -> R.drawable.bozicni
    }
    
    val playIcon = painterResource(id = R.drawable.ic_play)
    val pauseIcon = painterResource(id = R.drawable.ic_pause)
    val backIcon = painterResource(id = R.drawable.ic_back)
    
    // Animacija za play/pause dugme
    val scale by animateFloatAsState(
        targetValue = if (isPlaying && currentChannel == channel) 1.2f else 1f,
        label = "button scale"
    )

    // Keyed on Unit, so the loop starts once when the screen enters composition and runs until it
    // leaves. Each pass fetches and then waits 30 seconds.
    LaunchedEffect(Unit) {
        try {
            while (true) {
                // Channels with no feed, such as BOZIC, map to null. The fetch is skipped, but the
                // loop still waits and checks again.
                val songHistoryUrl = when (channel) {
                    RadioChannel.TURBO -> "https://songfeed.example/turbo/song_history.json"
                    RadioChannel.MAIN -> "https://songfeed.example/uzivo/song_history.json"
                    RadioChannel.LIGHT -> "https://songfeed.example/light/song_history.json"
                    RadioChannel.DOMOLJUBNI -> "https://songfeed.example/domoljubni/song_history.json"
                    else -> null
                }

                songHistoryUrl?.let { url ->
                    withContext(Dispatchers.IO) {
                        var connection: HttpURLConnection? = null
                        try {
                            // Network work runs on the IO dispatcher with 5 second connect and
                            // read timeouts, and the connection is disconnected in finally.
                            connection = (URL(url).openConnection() as HttpURLConnection).apply {
                                requestMethod = "GET"
                                connectTimeout = 5000
                                readTimeout = 5000
                            }
                            
                            val jsonList = ArrayList<String>()
                            val buffer = StringBuilder(1024) // Prealocirano za smanjenu alokaciju
                            
                            // Koristimo BufferedReader za efikasnije čitanje
                            connection.inputStream.bufferedReader().use { reader ->
                                // Čitaj samo potrebne linije za bolju performansu
                                var line: String?
                                // Ograniči veličinu za ekonomiju memorije
                                while (reader.readLine().also { line = it } != null && buffer.length < 8192) {
                                    // Lines are joined with no separator. The length check runs
                                    // after each readLine, so reading stops once the buffer holds
                                    // about 8192 characters. A longer response is cut there and
                                    // then fails to parse, which leaves the list empty.
                                    buffer.append(line)
                                }
                            }

                            // Blank content skips parsing, so jsonList stays empty.
                            buffer.toString().takeIf { it.isNotBlank() }?.let { jsonContent ->
                                try {
                                    val jsonArray = JSONArray(jsonContent)
                                    // Only the first three array entries are read: a feed of 10
                                    // entries gives songCount 3, a feed of 2 gives 2.
                                    val songCount = minOf(jsonArray.length(), 3)
                                    
                                    for (i in 0 until songCount) {
                                        try {
                                            val jsonObject = jsonArray.getJSONObject(i)
                                            val artist = jsonObject.optString("artist", "").trim()
                                            val title = jsonObject.optString("title", "").trim()
                                            
                                            // An entry missing the artist or the title is dropped,
                                            // and an entry that throws is skipped by the inner
                                            // catch. So even a long feed can yield fewer than
                                            // three lines.
                                            if (artist.isNotBlank() && title.isNotBlank()) {
                                                jsonList.add("$artist - $title")
                                            }
                                        } catch (e: Exception) {
                                            // Nastavi s drugim pjesmama
                                        }
                                    }
                                    
                                } catch (e: Exception) {
                                    Log.e("StreamActivity", "Error parsing JSON: ${e.message}")
                                }
                            }
                            
                            // Assigned whatever the parse outcome, so a blank or malformed
                            // response clears the list. An exception while connecting or reading
                            // skips this line and keeps the previous songs.
                            recentSongs = jsonList
                            
                        } catch (e: Exception) {
                            Log.e("StreamActivity", "Error fetching songs: ${e.message}")
                        } finally {
                            connection?.disconnect()
                        }
                    }
                }
                // Runs on every pass, including passes with no URL or a failed fetch, so retries
                // keep the same 30 second pace.
                delay(30000) // 30 sekundi
            }
        } catch (e: Exception) {
            Log.e("StreamActivity", "Error in LaunchedEffect: ${e.message}")
        }
    }

    // Podrška za WebView ako je potrebno
    DisposableEffect(Unit) {
        onDispose {
            webView.value?.apply {
                stopLoading()
                clearHistory()
                clearCache(true)
                loadUrl("about:blank")
                onPause()
                removeAllViews()
                destroy()
            }
            webView.value = null
        }
    }

    // Glavni sadržaj
    Box(modifier = Modifier.fillMaxSize()) {
        // Pozadinska slika
        Image(
            painter = painterResource(id = backgroundImage),
            contentDescription = "Pozadina",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds
        )
        
        // Glavni sadržaj
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // Gornji dio s gumbom za natrag
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(topBarHeight)
                    .background(Color.Black.copy(alpha = 0.3f))
            ) {
                // Back finishes the hosting activity when the context is a ComponentActivity;
                // otherwise the tap does nothing.
                IconButton(
                    onClick = {
                        if (context is ComponentActivity) {
                            context.finish()
                        }
                    },
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 8.dp)
                ) {
                    Icon(
                        painter = backIcon,
                        contentDescription = "Natrag",
                        modifier = Modifier.size(backIconSize),
                        tint = Color.White
                    )
                }
            }

            // Spacer za razdvajanje
            Spacer(modifier = Modifier.weight(0.9f))
            
            // Centrirani gumb za play/pause
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                // The animated scale moves to 1.2 while this channel plays, so the button grows
                // smoothly on start and shrinks back on stop.
                Surface(
                    modifier = Modifier
                        .size(playButtonSize)
                        .scale(scale),
                    shape = CircleShape,
                    color = Color(0xFF2A0044).copy(alpha = 0.2f)
                ) {
                    // The same playing-this-channel test picks the action: stop if it is true,
                    // otherwise ask playChannel to play this channel, even while another channel
                    // is playing.
                    IconButton(
                        onClick = {
                            if (isPlaying && currentChannel == channel) {
                                viewModel.stopPlayback()
                            } else {
                                viewModel.playChannel(channel)
                            }
                        },
                        modifier = Modifier.fillMaxSize()
                    ) {
                        Icon(
                            painter = if (isPlaying && currentChannel == channel) pauseIcon else playIcon,
                            contentDescription = if (isPlaying && currentChannel == channel) "Zaustavi" else "Pokreni",
                            modifier = Modifier.size(playIconSize),
                            tint = Color.White.copy(alpha = 0.9f)
                        )
                    }
                }
            }
            
            // Manji spacer ispod play button-a
            Spacer(modifier = Modifier.weight(0.7f))

            // Za Domoljubni kanal: puna pozadina za tekst
            val textContainerModifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(top = (screenHeight * 0.12f).coerceAtMost(100.dp)) // Konzistentna distanca
                .then(
                    if (channel == RadioChannel.DOMOLJUBNI) {
                        // Only DOMOLJUBNI gets a 70 percent black backdrop behind the song text;
                        // other channels add nothing.
                        Modifier
                            .fillMaxSize()
                            .background(Color.Black.copy(alpha = 0.7f))
                    } else {
                        Modifier
                    }
                )
            
            // The two spacers and this box split the leftover height by weights 0.9, 0.7 and 1, so
            // 260 dp of free space becomes 90, 70 and 100 dp. The box's top padding, 12 percent of
            // the height capped at 100 dp, sits inside its share.
            Box(modifier = textContainerModifier) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = horizontalPadding,
                            top = verticalPadding.coerceAtMost(12.dp),
                            end = horizontalPadding,
                            bottom = (screenHeight * 0.01f).coerceAtMost(8.dp)
                        ),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(2.dp)
                ) {
                    // Prikaži posljednje pjesme (osim za Božićni kanal)
                    if (channel != RadioChannel.BOZIC) {
                        // BOZIC has no feed URL, so its list would stay empty and is not shown.
                        RecentSongsList(songs = recentSongs, screenWidth = screenWidth)
                    }

                    // Dugme za povijest pjesama
                    if (channel.historyUrl != null) {
                        // Shown only for channels with a historyUrl. SongHistoryActivity receives
                        // that URL and a title built from the channel name.
                        TextButton(
                            onClick = {
                                val intent = Intent(context, SongHistoryActivity::class.java).apply {
                                    putExtra("url", channel.historyUrl)
                                    putExtra("title", "Povijest pjesama - ${channel.channelName}")
                                }
                                context.startActivity(intent)
                            },
                            modifier = Modifier.padding(top = 0.dp),
                            colors = ButtonDefaults.textButtonColors(
                                contentColor = Color.White
                            )
                        ) {
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(4.dp) // Smanji spacing
                            ) {
                                Icon(
                                    painter = painterResource(id = R.drawable.ic_history),
                                    contentDescription = "Povijest pjesama",
                                    modifier = Modifier.size(historyIconSize)
                                )
                                Text(
                                    text = "Vidi više",
                                    style = MaterialTheme.typography.labelSmall
                                )
                            }
                        }
                    }
                }
            }

            // AdBanner na dnu
            AdBanner(
                modifier = Modifier.padding(
                    horizontal = (screenWidth * 0.02f).coerceAtMost(8.dp), 
                    vertical = verticalPadding.coerceAtMost(12.dp)
                )
            )
        }
    }
}
