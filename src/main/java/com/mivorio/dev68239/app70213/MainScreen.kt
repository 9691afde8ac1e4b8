/*
 * Builds the main Compose screen: a full-size background image, a pulsing logo that plays the main
 * channel, a grid of feature shortcuts, a grid of the other active channels, an ad banner, and
 * floating info, settings and chat buttons. MainScreen collects currentChannel and isPlaying from
 * RadioViewModel and passes them to RadioChannelsGrid so the playing entry is highlighted. Channel
 * and feature taps go to the caller's callbacks rather than being handled here. Most sizes come
 * from LocalConfiguration screen dimensions, scaled by a fraction and then clamped to a minimum so
 * that small screens keep usable touch targets. InfoDialog and SettingsDialog appear only while
 * MainScreen's remembered flags are true, and each clears its flag through onDismiss.
 */
package com.mivorio.dev68239.app70213

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.Uri
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mivorio.dev68239.app70213.service.RadioChannel
import com.mivorio.dev68239.app70213.ui.components.AdBanner
import com.mivorio.dev68239.app70213.ui.components.SettingsDialog
import com.mivorio.dev68239.app70213.util.BitmapLoader
import com.mivorio.dev68239.app70213.viewmodel.RadioViewModel

/**
 * Lays out six fixed feature shortcuts, each a label paired with a drawable, and reports a tap by
 * passing the label string to onFeatureClick, so the caller must match on these exact labels.
 */
@Composable
fun FeatureGrid(
    onFeatureClick: (String) -> Unit,
    iconSize: Dp
) {
    val features = listOf(
        "GLEDAJ" to R.drawable.ic_tv,
        "POVIJEST PJESAMA" to R.drawable.ic_history,
        "PORTAL" to R.drawable.ic_globe,
        "YOUTUBE" to R.drawable.ic_youtube,
        "PODCAST" to R.drawable.ic_podcast,
        "MAIL" to R.drawable.ic_mail
    )

    val screenWidth = LocalConfiguration.current.screenWidthDp.dp
    // Screens at least 360dp wide get three columns, so the six features fill two full rows;
    // narrower screens get two columns and three rows.
    val columns = if (screenWidth >= 360.dp) 3 else 2
    
    LazyVerticalGrid(
        columns = GridCells.Fixed(columns),
        contentPadding = PaddingValues(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Each Pair is destructured into its label and icon resource; the label is used both as
        // the visible text and as the click key.
        items(features) { (name, iconRes) ->
            FeatureItem(name, iconRes, onFeatureClick, iconSize)
        }
    }
}

/**
 * Draws one circular icon button with a bold, centered label of up to two lines, and calls
 * onFeatureClick with the label text when the circle is tapped.
 */
@Composable
fun FeatureItem(
    text: String,
    iconRes: Int,
    onFeatureClick: (String) -> Unit,
    iconSize: Dp
) {
    val configuration = LocalConfiguration.current
    val screenWidth = configuration.screenWidthDp.dp
    // The circle is 13% of the screen width but never below 52dp; for example, at 400dp it is
    // exactly 52dp and at 360dp the 46.8dp result is raised to 52dp.
    val buttonSize = (screenWidth * 0.13f).coerceAtLeast(52.dp)
    // The label width is capped at 70dp, so at 360dp it is 63dp and from 400dp upward it stays at
    // 70dp.
    val maxTextWidth = minOf(screenWidth * 0.175f, 70.dp)
    // The font size is a raw sp number with an 11sp floor: 400dp gives 11.2sp and 360dp gives
    // 10.08, which is raised to 11.
    val textSize = (screenWidth.value * 0.028f).coerceAtLeast(11f)

    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
        modifier = Modifier.padding(4.dp)
    ) {
        // Clipping before clickable keeps the ripple and the tap area inside the circle instead of
        // its bounding square.
        Box(
            modifier = Modifier
                .clip(CircleShape)
                .clickable { onFeatureClick(text) }
        ) {
            Surface(
                modifier = Modifier.size(buttonSize),
                shape = CircleShape,
                color = MaterialTheme.colorScheme.surface
            ) {
                Icon(
                    painter = painterResource(id = iconRes),
                    contentDescription = text,
                    modifier = Modifier
                        .padding(buttonSize * 0.23f)
                        .size(iconSize),
                    tint = MaterialTheme.colorScheme.secondary
                )
            }
        }
        Text(
            text = text,
            style = MaterialTheme.typography.labelSmall.copy(
                fontSize = textSize.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = (textSize * 1.2f).sp
            ),
            color = MaterialTheme.colorScheme.onBackground,
            textAlign = TextAlign.Center,
            maxLines = 2,
            modifier = Modifier
                .width(maxTextWidth)
                .padding(top = 2.dp)
        )
    }
}

/**
 * Shows an information dialog with version, stream, network, contact, web and help sections, and
 * it adds a crash section and a share button only when CrashHandler reports a stored crash.
 */
@Composable
fun InfoDialog(onDismiss: () -> Unit) {
    val context = LocalContext.current
    // If the package lookup throws, the result is null and the version section falls back to its
    // placeholder text with an empty code.
    val packageInfo = remember {
        try {
            context.packageManager.getPackageInfo(context.packageName, 0)
        } catch (e: Exception) {
            null
        }
    }
    
    val connectivityManager = remember {
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }
    // The network label is computed once while the dialog is open: a metered active network is
    // labeled as mobile and any other result as WiFi, so it does not update if the connection
    // changes while the dialog is shown.
    val networkType = remember {
        if (connectivityManager.isActiveNetworkMetered) "Mobilna mreža" else "WiFi"
    }

    // Read once per dialog appearance; a null result hides both the share button and the
    // last-crash section.
    val lastCrash = remember { CrashHandler.getLastCrash(context) }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                if (lastCrash != null) {
                    // Sends the crash text as a plain-text share through a chooser and then closes
                    // the dialog. The crash section below shares the same text but leaves the
                    // dialog open.
                    TextButton(
                        onClick = { 
                            val intent = Intent(Intent.ACTION_SEND).apply {
                                type = "text/plain"
                                putExtra(Intent.EXTRA_SUBJECT, "Example Station - Crash Log")
                                // This re-reads the crash from CrashHandler at tap time instead of
                                // reusing the remembered lastCrash value.
                                putExtra(Intent.EXTRA_TEXT, CrashHandler.getLastCrash(context))
                            }
                            context.startActivity(Intent.createChooser(intent, "Podijeli grešku"))
                            onDismiss()
                        }
                    ) {
                        Text("Podijeli zadnju grešku")
                    }
                }
                
                TextButton(
                    onClick = onDismiss
                ) {
                    Text("Zatvori")
                }
            }
        },
        title = {
            Text("Informacije")
        },
        text = {
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .padding(vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                InfoSection(
                    title = "Verzija",
                    content = "${packageInfo?.versionName ?: "Nepoznato"} (${packageInfo?.versionCode ?: ""})"
                )

                InfoSection(
                    title = "Streaming kvaliteta",
                    content = "128 kbps MP3"
                )

                InfoSection(
                    title = "Mrežna veza",
                    content = networkType
                )

                InfoSection(
                    title = "Kontakt",
                    content = """
                        Example Station
                        Primjerna ulica 1
                        10000 Grad
                        Tel: 01/0000 000
                        E-mail: info@station.example
                    """.trimIndent()
                )

                InfoSection(
                    title = "Web stranica",
                    content = "www.station.example",
                    isClickable = true,
                    onClick = {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.station.example"))
                        context.startActivity(intent)
                    }
                )

                InfoSection(
                    title = "Upute",
                    content = """
                        • Pritisnite PLAY za početak slušanja
                        • Odaberite drugi program iz ponuđenih kanala
                        • Provjerite povijest pjesama u izborniku
                        • Posjetite naš YouTube kanal
                    """.trimIndent()
                )
                
                if (lastCrash != null) {
                    InfoSection(
                        title = "Zadnja greška",
                        content = lastCrash,
                        isClickable = true,
                        onClick = {
                            val intent = Intent(Intent.ACTION_SEND).apply {
                                type = "text/plain"
                                putExtra(Intent.EXTRA_SUBJECT, "Example Station - Crash Log")
                                putExtra(Intent.EXTRA_TEXT, lastCrash)
                            }
                            context.startActivity(Intent.createChooser(intent, "Podijeli grešku"))
                        }
                    )
                }
            }
        }
    )
}

/**
 * Renders a titled block of text; the body text receives a clickable modifier only when
 * isClickable is true, so the default no-op onClick is never attached to plain sections.
 */
@Composable
private fun InfoSection(
    title: String,
    content: String,
    isClickable: Boolean = false,
    onClick: () -> Unit = {}
) {
    Column {
        Text(
            text = title,
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.primary
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = content,
            style = MaterialTheme.typography.bodyMedium,
            modifier = if (isClickable) Modifier.clickable(onClick = onClick) else Modifier
        )
    }
}

/**
 * Root screen composable; it owns the dialog visibility flags and the pulse animation, and it
 * passes viewModel state down to the channel grid.
 */
@Composable
fun MainScreen(
    viewModel: RadioViewModel,
    onChannelClick: (RadioChannel) -> Unit,
    onFeatureClick: (String) -> Unit
) {
    val currentChannel by viewModel.currentChannel.collectAsState()
    val isPlaying by viewModel.isPlaying.collectAsState()
    val context = LocalContext.current
    // Plain remember flags, so an open dialog is not kept across configuration changes that
    // recreate the composition.
    var showInfoDialog by remember { mutableStateOf(false) }
    var showSettingsDialog by remember { mutableStateOf(false) }
    
    val configuration = LocalConfiguration.current
    val screenWidth = configuration.screenWidthDp.dp
    val screenHeight = configuration.screenHeightDp.dp

    // The logo width has a 375dp floor, so on a 400dp-wide screen the 80% result of 320dp is
    // raised to 375dp.
    val logoSize = (screenWidth * 0.8f).coerceAtLeast(375.dp)
    // The logo height is 20% of the screen height with a 150dp floor; an 800dp-tall screen gives
    // 160dp.
    val logoHeight = (screenHeight * 0.2f).coerceAtLeast(150.dp)
    val infoButtonSize = (screenWidth * 0.08f).coerceAtLeast(32.dp)
    val featureButtonIconSize = (screenWidth * 0.07f).coerceAtLeast(28.dp)
    val whatsappSize = (screenWidth * 0.09f).coerceAtLeast(36.dp)
    // The chat button's box is 15% of the width with a 60dp floor and is also used for its rounded
    // left corners.
    val buttonSize = (screenWidth * 0.15f).coerceAtLeast(60.dp)

    val infiniteTransition = rememberInfiniteTransition(label = "pulse")
    // Scale oscillates between 1.0 and 1.05 over two seconds each way; both the logo and the chat
    // icon read this same value, so they pulse in sync.
    val pulse by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = 1.05f,
        animationSpec = infiniteRepeatable(
            animation = tween(2000), // 2 sekunde trajanje
            repeatMode = RepeatMode.Reverse // Ide i vraća se
        ),
        label = "scale"
    )

    // Runs on first composition and again whenever the channel or the playing flag changes; a new
    // key cancels any refresh that is still running.
    LaunchedEffect(currentChannel, isPlaying) {
        viewModel.refreshPlaybackState()
    }

    // Get background painter
    val backgroundPainter = produceState<Painter>(
        initialValue = painterResource(id = R.drawable.main),
        key1 = context
    ) {
        // The first frame uses the plain resource painter; once the loader returns, the state
        // switches to its scaled painter. The key on context restarts the load if the context
        // changes.
        value = BitmapLoader.INSTANCE.loadScaledBitmapAsPainter(
            context,
            R.drawable.main,
            R.drawable.main
        )
    }.value

    // Children draw in order, so the background comes first and the chat button comes last, on top
    // of the column.
    Box(modifier = Modifier.fillMaxSize()) {
        // Background
        Image(
            painter = backgroundPainter,
            contentDescription = "Background",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds
        )

        // The info button sits 16dp in from the top-right corner behind a 70% opaque surface
        // circle.
        IconButton(
            onClick = { showInfoDialog = true },
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(16.dp)
                .size(infoButtonSize)
                .background(
                    color = MaterialTheme.colorScheme.surface.copy(alpha = 0.7f),
                    shape = CircleShape
                )
        ) {
            Icon(
                imageVector = Icons.Default.Info,
                contentDescription = "Info",
                tint = MaterialTheme.colorScheme.onBackground
            )
        }

        if (showInfoDialog) {
            InfoDialog(onDismiss = { showInfoDialog = false })
        }

        // Settings sit beside the info button and open the same way.
        IconButton(
            onClick = { showSettingsDialog = true },
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 16.dp, end = 24.dp + infoButtonSize)
                .size(infoButtonSize)
                .background(
                    color = MaterialTheme.colorScheme.surface.copy(alpha = 0.7f),
                    shape = CircleShape
                )
        ) {
            Icon(
                imageVector = Icons.Default.Settings,
                contentDescription = "Postavke",
                tint = MaterialTheme.colorScheme.onBackground
            )
        }

        if (showSettingsDialog) {
            SettingsDialog(onDismiss = { showSettingsDialog = false })
        }

        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(Modifier.height(16.dp))

            // Main logo
            Box(
                modifier = Modifier
                    .padding(
                        top = (screenHeight * 0.15f).coerceAtLeast(132.dp),
                        bottom = 16.dp
                    )
                    .width(logoSize)
                    .height(logoHeight)
                    .scale(pulse)
            ) {
                Image(
                    painter = painterResource(id = R.drawable.logo_main),
                    contentDescription = RadioChannel.MAIN.channelName,
                    modifier = Modifier
                        .fillMaxSize()
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null
                        ) { onChannelClick(RadioChannel.MAIN) },
                    contentScale = ContentScale.Fit
                )
            }

            // Features grid
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(horizontal = (screenWidth * 0.03f).coerceAtLeast(12.dp)),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                FeatureGrid(
                    onFeatureClick = onFeatureClick,
                    iconSize = featureButtonIconSize
                )

                Spacer(modifier = Modifier.height(8.dp))

                RadioChannelsGrid(
                    currentChannel = currentChannel,
                    isPlaying = isPlaying,
                    onChannelClick = onChannelClick
                )
            }
            // Placed after the weighted column so it keeps its natural height at the bottom of the
            // screen.
            AdBanner(
                modifier = Modifier
                    .padding(vertical = 4.dp)
            )
        }
        val waModifier = Modifier
            .align(Alignment.TopEnd)
            .offset(x = (-8).dp, y = minOf(screenHeight * 0.2f, 184.dp))
            .size(buttonSize)

        Box(
            modifier = waModifier
                .clip(RoundedCornerShape(topStart = buttonSize / 2, bottomStart = buttonSize / 2))
                .background(Color.White)
                .clickable {
                    val phone = "385000000000"
                    // Tries the wa.me link first, and if starting that activity throws, it retries
                    // with the web send link. An exception from the second call is not caught
                    // here.
                    try {
                        context.startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/$phone"))
                        )
                    } catch (e: Exception) {
                        context.startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse("https://web.whatsapp.com/send?phone=$phone"))
                        )
                    }
                }
        ) {
            Image(
                painter = painterResource(id = R.drawable.wp_icon),
                contentDescription = "WhatsApp",
                modifier = Modifier
                    .size(whatsappSize)
                    .align(Alignment.Center)
                    .scale(pulse),
                contentScale = ContentScale.Fit
            )
        }
    }
}

/**
 * Draws one full-width rounded row with a circular icon and a single-line bold name; when
 * isPlaying is true, the circle and icon switch to the primary container colors.
 */
@Composable
fun RadioChannelItem(
    name: String,
    iconRes: Int,
    isPlaying: Boolean,
    onClick: () -> Unit
) {
    val configuration = LocalConfiguration.current
    val screenWidth = configuration.screenWidthDp.dp
    val screenHeight = configuration.screenHeightDp.dp

    val cornerRadius = 12.dp
    // Row height is 8% of the screen height with a 60dp floor; an 800dp-tall screen gives 64dp.
    val itemHeight = (screenHeight * 0.08f).coerceAtLeast(60.dp)
    val iconCircleSize = (screenWidth * 0.08f).coerceAtLeast(32.dp)
    val iconSize = (screenWidth * 0.05f).coerceAtLeast(20.dp)
    // The text size has a 12sp floor; a 400dp-wide screen gives exactly 12sp.
    val textSize = (screenWidth.value * 0.03f).coerceAtLeast(12f)

    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .height(itemHeight)
            .clickable { onClick() },
        shape = RoundedCornerShape(cornerRadius),
        color = MaterialTheme.colorScheme.surface
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Box(modifier = Modifier.clip(CircleShape)) {
                Surface(
                    modifier = Modifier.size(iconCircleSize),
                    shape = CircleShape,
                    color = if (isPlaying)
                        MaterialTheme.colorScheme.primaryContainer
                    else
                        MaterialTheme.colorScheme.surface
                ) {
                    Icon(
                        painter = painterResource(id = iconRes),
                        contentDescription = name,
                        modifier = Modifier.size(iconSize),
                        tint = if (isPlaying)
                            MaterialTheme.colorScheme.onPrimaryContainer
                        else
                            MaterialTheme.colorScheme.secondary
                    )
                }
            }

            Text(
                text = name,
                style = MaterialTheme.typography.titleMedium.copy(
                    fontSize = textSize.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = (textSize * 1.2f).sp
                ),
                color = MaterialTheme.colorScheme.onSurface,
                textAlign = TextAlign.Start,
                maxLines = 1,
                modifier = Modifier
                    .weight(1f)
                    .padding(end = 4.dp)
            )
        }
    }
}

/**
 * Lists the active channels except MAIN, which the logo already plays, and highlights only the
 * channel that is both current and playing.
 */
@Composable
fun RadioChannelsGrid(
    currentChannel: RadioChannel?,
    isPlaying: Boolean,
    onChannelClick: (RadioChannel) -> Unit
) {
    // Below 360dp there is one column per row; otherwise there are two.
    val columns = if (LocalConfiguration.current.screenWidthDp.dp < 360.dp) 1 else 2
    // Remembered without keys, so the filtered list is built once and is not rebuilt if
    // activeChannels changes while this grid stays composed.
    val gridChannels = remember {
        RadioChannel.activeChannels.filter { it != RadioChannel.MAIN }
    }

    LazyVerticalGrid(
        columns = GridCells.Fixed(columns),
        contentPadding = PaddingValues(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        items(gridChannels) { channel ->
            RadioChannelItem(
                name = channel.channelName,
                iconRes = channel.iconRes,
                isPlaying = isPlaying && channel == currentChannel,
                onClick = { onChannelClick(channel) }
            )
        }
    }
}

/**
 * Returns the largest power-of-two downsampling factor that keeps both halved source dimensions at
 * or above the requested size. It reads outWidth and outHeight from options, so those must already
 * hold the source dimensions.
 */
private fun calculateInSampleSize(
    options: BitmapFactory.Options,
    reqWidth: Int,
    reqHeight: Int
): Int {
    val (height, width) = options.run { outHeight to outWidth }
    var inSampleSize = 1

    // An image already within the requested bounds in both directions keeps factor 1, meaning no
    // downsampling.
    if (height > reqHeight || width > reqWidth) {
        val halfHeight = height / 2
        val halfWidth = width / 2

        // Doubling stops before either dimension would drop below the target. For a 4000x3000
        // source and a 1000x750 request, the halves are 2000 and 1500; factor 2 gives 1000 and
        // 750, which still pass, so the factor becomes 4, and at factor 4 the value 375 fails. The
        // result is 4, which decodes to 1000x750.
        while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
            inSampleSize *= 2
        }
    }
    return inSampleSize
}
