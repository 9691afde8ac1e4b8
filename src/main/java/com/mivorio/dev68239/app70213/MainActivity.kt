/*
 * Builds the launcher screen of a radio app: a Compose MainScreen whose channel and feature taps
 * are logged as analytics events and then turned into activity starts or browser and mail intents.
 * On creation it walks a queue of runtime permissions one at a time, with each answer or refusal
 * advancing to the next. Only after the queue empties does it offer the battery-optimization
 * exemption. Notification extras on the launch intent or on a later intent are shown in a dialog.
 * Lifecycle callbacks log open, foreground, background and close events through the application
 * object when it is a BanovinaApp, and the Mobile Ads SDK is initialized with a banner preload.
 */
package com.mivorio.dev68239.app70213

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.core.content.ContextCompat
import com.mivorio.dev68239.app70213.service.RadioChannel
import com.mivorio.dev68239.app70213.service.RadioMediaService
import com.mivorio.dev68239.app70213.ui.theme.BanovinaTheme
import com.mivorio.dev68239.app70213.viewmodel.RadioViewModel
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds

/**
 * pendingPermissions and isRequestingPermissions are shared by the chain methods, the rationale
 * dialog callbacks and onRequestPermissionsResult. All of these run on the main thread, so the
 * head of the queue is the permission currently being asked. The notification launcher is
 * registered in a property initializer because result launchers must be registered before the
 * activity reaches STARTED.
 */
class MainActivity : ComponentActivity() {
    /**
     * Keys are the same labels matched in onFeatureClick below, so adding a feature means adding
     * it in both places.
     */
    private val featureIcons = mapOf(
        "GLEDAJ" to R.drawable.ic_tv,
        "POVIJEST PJESAMA" to R.drawable.ic_history,
        "PORTAL" to R.drawable.ic_globe,
        "YOUTUBE" to R.drawable.ic_youtube,
        "PODCAST" to R.drawable.ic_podcast,
        "MAIL" to R.drawable.ic_mail
    )
    
    // Notification permission launcher
    private val requestPermissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        if (isGranted) {
            // Permission granted
            Log.d("Notifications", "Permission granted")
        } else {
            // Permission denied
            Log.d("Notifications", "Permission denied")
        }
    }
    
    // Function to check and request notification permission
    private fun askNotificationPermission() {
        // This is only necessary for API level 33+ (Android 13)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Runs from onCreate only when the chain is not active. On Android 13+ it logs an
            // existing grant, shows its own rationale, or launches the single-permission contract,
            // whose callback above only logs the outcome and does not touch the chain's queue.
            when {
                ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED -> {
                    // Permission is already granted
                    Log.d("Notifications", "Permission already granted")
                }
                // True only after the user has denied once without choosing not to be asked again;
                // on a first request it is false and the else branch asks directly.
                shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS) -> {
                    // Show an explanation to the user and request permission
                    showNotificationRationale()
                }
                else -> {
                    // Request the permission directly
                    requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            }
        }
    }
    
    private val viewModel: RadioViewModel by viewModels()
    /**
     * Queue of permissions still to ask, with index 0 the one in flight. Every path that finishes
     * a permission (result, decline, cancel, request error) removes index 0 before calling
     * requestNextPermission.
     */
    private var pendingPermissions = mutableListOf<String>()
    /**
     * Set while the chain is waiting on a dialog or system prompt; startPermissionChain and
     * onCreate check it so a second request is not started on top.
     */
    private var isRequestingPermissions = false
    
    companion object {
        /**
         * Passed to requestPermissions and compared in onRequestPermissionsResult; results with
         * any other code are ignored by the chain.
         */
        private const val PERMISSIONS_REQUEST_CODE = 100
        private const val TAG = "MainActivity"
    }
    
    private var radioService: RadioMediaService? = null
    private var currentChannel: RadioChannel? = null
    private var isPlaying = false
    private var isServiceBound = false
    
    /**
     * Shown last in the chain. onCreate rebuilds the queue on every creation, including recreation
     * after a configuration change, so the dialog returns each time while the app is not exempt.
     */
    private fun checkBatteryOptimization() {
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        
        // Exempt apps skip the dialog entirely; "Ne sada" closes it with no state change.
        if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
            AlertDialog.Builder(this)
                .setTitle("Optimizacija baterije")
                .setMessage("Za neometanu reprodukciju u pozadini, potrebno je isključiti optimizaciju baterije za Lumen FM.")
                .setPositiveButton("Dopusti") { _, _ ->
                    val intent = Intent().apply {
                        action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                        // The settings action needs the package URI to target this app's own
                        // exemption prompt.
                        data = Uri.parse("package:$packageName")
                    }
                    // startActivity throws if no activity on the device handles the action; the
                    // exception is only printed, and the app stays not exempt.
                    try {
                        startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                .setNegativeButton("Ne sada", null)
                .show()
        }
    }

    /**
     * Reads two string extras, and either one being present is enough. For example, a body with no
     * title shows "Obavijest" as the title, while an intent with neither extra shows nothing.
     */
    private fun handleNotificationData(intent: Intent) {
        val title = intent.getStringExtra("notification_title")
        val body = intent.getStringExtra("notification_body")
        
        if (title != null || body != null) {
            Log.d(TAG, "Otvoreno iz notifikacije: $title - $body")
            
            AlertDialog.Builder(this)
                .setTitle(title ?: "Obavijest")
                .setMessage(body)
                .setPositiveButton("U redu", null)
                .show()
        }
    }

    /**
     * The permission chain starts before askNotificationPermission so that the flag it sets
     * suppresses the separate notification prompt while the chain is asking.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Start the permission chain
        startPermissionChain()
        // The extras are checked on the launch intent here, once: a recreated activity keeps the
        // same intent. onNewIntent handles them again for later deliveries to a running instance.
        if (savedInstanceState == null) handleNotificationData(intent)
        
        // Track app open event
        val openTime = System.currentTimeMillis()
        (application as? BanovinaApp)?.logEvent("app_open", Bundle().apply {
            // A null saved state means a fresh launch; anything else means a recreation of an
            // existing instance.
            putString("launch_source", if (savedInstanceState == null) "cold_start" else "warm_start")
            putLong("timestamp", openTime)
            // The session id is the open time in milliseconds as text, e.g. 1234567 becomes
            // "1234567", so two opens in the same millisecond share an id.
            putString("session_id", openTime.toString())
        })
        
        Log.d("Analytics", "App opened: ${if (savedInstanceState == null) "cold_start" else "warm_start"} at $openTime")
        
        // Preload ads
        preloadAds()

        // Immersive mode
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )

        // Hides the status bar and lays content behind the system bars; sticky immersive lets the
        // bars reappear briefly after a swipe and then hide again on their own.
        window.decorView.systemUiVisibility = (
            View.SYSTEM_UI_FLAG_FULLSCREEN
            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        )
        
        // Check for notification permission, unless the permission chain is already asking
        if (!isRequestingPermissions) askNotificationPermission()


        // Set up the UI
        setContent {
            BanovinaTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    // Each click handler logs an event first and then navigates. The channel
                    // handler passes only the channel's name, in the "channel_name" extra.
                    MainScreen(
                        viewModel = viewModel,
                        onChannelClick = { channel ->
                            // Track channel selection
                            (application as? BanovinaApp)?.logEvent("select_channel", Bundle().apply {
                                putString("channel_name", channel.channelName)
                            })
                            
                            // Open StreamActivity when a channel is clicked
                            val intent = Intent(this@MainActivity, StreamActivity::class.java).apply {
                                putExtra("channel_name", channel.channelName)
                            }
                            startActivity(intent)
                        },
                        onFeatureClick = { feature ->
                            // Track feature selection
                            (application as? BanovinaApp)?.logEvent("select_feature", Bundle().apply {
                                // Labels not matched by the when below are still logged but open
                                // nothing.
                                putString("feature_name", feature)
                            })
                            
                            when (feature) {
                                "GLEDAJ" -> {
                                    val intent = Intent(this@MainActivity, TvActivity::class.java)
                                    startActivity(intent)
                                }
                                "POVIJEST PJESAMA" -> {
                                    val intent = Intent(this@MainActivity, SongHistoryListActivity::class.java)
                                    startActivity(intent)
                                }
                                "PORTAL" -> {
                                    // The two web branches and the mail branch hand off to
                                    // whichever installed app resolves the view or sendto intent.
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.lumen-fm.example"))
                                    startActivity(intent)
                                }
                                "YOUTUBE" -> {
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/@LumenFmTV"))
                                    startActivity(intent)
                                }
                                "MAIL" -> {
                                    // ACTION_SENDTO with a mailto URI limits the choice to apps
                                    // that handle email addresses.
                                    val intent = Intent(Intent.ACTION_SENDTO).apply {
                                        data = Uri.parse("mailto:press@lumen-fm.example")
                                    }
                                    startActivity(intent)
                                }
                                "PODCAST" -> {
                                    val intent = Intent(this@MainActivity, PodcastActivity::class.java)
                                    startActivity(intent)
                                }
                            }
                        }
                    )
                }
            }
        }
    }
    
    /**
     * Runs on every destruction, including recreation after a configuration change, and always
     * reports the same exit reason.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Track app close event
        val closeTime = System.currentTimeMillis()
        (application as? BanovinaApp)?.logEvent("app_close", Bundle().apply {
            putLong("timestamp", closeTime)
            putString("exit_reason", "user_initiated")
        })
        
        Log.d("Analytics", "App closed at $closeTime")
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A notification tapped while this instance is already running arrives here instead of in
        // onCreate, so its extras get the same dialog.
        handleNotificationData(intent)
    }

    override fun onPause() {
        super.onPause()
        // Track app background event
        val backgroundTime = System.currentTimeMillis()
        // The start time is read from the activity's intent. When that extra is absent, the
        // default equals backgroundTime, so time_in_app is 0.
        val sessionDuration = backgroundTime - intent.getLongExtra("app_start_time", backgroundTime)
        
        (application as? BanovinaApp)?.logEvent("app_background", Bundle().apply {
            putLong("timestamp", backgroundTime)
            putLong("time_in_app", sessionDuration)
        })
        
        Log.d("Analytics", "App backgrounded at $backgroundTime, time in app: $sessionDuration ms")
    }

    /**
     * Builds the queue only when nothing is queued or in flight, so a second call during an active
     * chain does nothing. On Android 13+ the queue has four entries: notifications, phone state,
     * foreground service and Bluetooth connect. Below Android 12 it holds phone state and
     * foreground service only.
     */
    private fun startPermissionChain() {
        if (pendingPermissions.isEmpty() && !isRequestingPermissions) {
            pendingPermissions = mutableListOf<String>().apply {
                // Notifications (Android 13+)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    add(Manifest.permission.POST_NOTIFICATIONS)
                }
                
                // Phone State (for call detection)
                add(Manifest.permission.READ_PHONE_STATE)
                
                // Foreground Service
                add(Manifest.permission.FOREGROUND_SERVICE)
                
                // Bluetooth (Android 12+)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    add(Manifest.permission.BLUETOOTH_CONNECT)
                }
            }
            
            // Start requesting the first permission
            requestNextPermission()
        }
    }
    
    /**
     * Drains the head of the queue. Already-granted permissions are removed and the method
     * recurses immediately, so with everything granted it runs down to empty in one call, clears
     * the flag and shows the battery check. Otherwise it stops after starting one dialog or system
     * request and resumes from a callback.
     */
    private fun requestNextPermission() {
        if (pendingPermissions.isEmpty()) {
            // All permissions have been processed
            isRequestingPermissions = false
            
            // Check battery optimization after other permissions are handled
            checkBatteryOptimization()
            return
        }
        
        isRequestingPermissions = true
        // The empty check above has already returned, so this fallback only clears the flag and
        // stops.
        val permission = pendingPermissions.firstOrNull() ?: run {
            isRequestingPermissions = false
            return
        }
        
        // Check if we already have the permission
        if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            pendingPermissions.removeAt(0)
            requestNextPermission()
            return
        }
        
        // Check if we should show rationale
        if (shouldShowRequestPermissionRationale(permission)) {
            // Show explanation and request permission after the user dismisses
            showPermissionRationale(permission) {
                // The request starts only after the user confirms; declining or cancelling skips
                // this permission instead.
                requestPermission(permission)
            }
        } else {
            // No need for rationale, request permission directly
            requestPermission(permission)
        }
    }
    
    /**
     * Uses the request-code API, so the answer arrives asynchronously in
     * onRequestPermissionsResult, which removes the head and continues the chain.
     */
    private fun requestPermission(permission: String) {
        try {
            // Request the permission
            requestPermissions(arrayOf(permission), PERMISSIONS_REQUEST_CODE)
            // The result will be handled in onRequestPermissionsResult
        } catch (e: Exception) {
            // On a synchronous failure the chain drops this permission and moves on, instead of
            // waiting for a result that will not come.
            Log.e(TAG, "Error requesting permission: ${e.message}")
            // If there's an error, remove the permission and try the next one
            if (pendingPermissions.isNotEmpty()) {
                pendingPermissions.removeAt(0)
            }
            requestNextPermission()
        }
    }
    
    private fun showPermissionExplanationDialog() {
        AlertDialog.Builder(this)
            .setTitle("Potrebne dozvole")
            .setMessage("Za pravilno funkcioniranje aplikacije potrebne su sljedeće dozvole:\n\n- Stanje telefona: za pauziranje tijekom poziva\n- Obavijesti: za kontrole reprodukcije\n- Rad u pozadini: za reprodukciju kada je ekran ugašen")
            .setPositiveButton("U redu") { dialog, _ -> dialog.dismiss() }
            .show()
    }
    
    /**
     * The rationale text is chosen by permission. The positive button calls onProceed, while both
     * the negative button and a cancel remove the head and continue, so each way out of the dialog
     * advances the queue once.
     */
    private fun showPermissionRationale(permission: String, onProceed: () -> Unit) {
        // With an empty queue there is nothing to explain, so the chain stops without showing a
        // dialog.
        if (pendingPermissions.isEmpty()) {
            isRequestingPermissions = false
            return
        }
        
        val message = when (permission) {
            Manifest.permission.POST_NOTIFICATIONS -> 
                "Obavijesti su potrebne kako biste mogli upravljati reprodukcijom i primati važne informacije."
            Manifest.permission.READ_PHONE_STATE ->
                "Ova dozvola je potrebna kako bi radio automatski pauzirao tijekom telefonskih poziva."
            Manifest.permission.BLUETOOTH_CONNECT ->
                "Bluetooth dozvola je potrebna za povezivanje s vanjskim zvučnicima i slušalicama."
            else ->
                "Ova dozvola je potrebna za pravilan rad aplikacije."
        }
        
        AlertDialog.Builder(this)
            .setTitle("Potrebna dozvola")
            .setMessage(message)
            .setPositiveButton("Dopusti") { _, _ ->
                if (pendingPermissions.isNotEmpty()) {
                    // onProceed does not remove the head here; removal happens once the system
                    // result comes back.
                    onProceed()
                }
            }
            .setNegativeButton("Ne sada") { dialog, _ ->
                dialog.dismiss()
                // Skip this permission and continue with the next one
                if (pendingPermissions.isNotEmpty()) {
                    pendingPermissions.removeAt(0)
                }
                requestNextPermission()
            }
            .setOnCancelListener {
                // Back or a tap outside counts as "Ne sada"
                if (pendingPermissions.isNotEmpty()) pendingPermissions.removeAt(0)
                requestNextPermission()
            }
            .show()
    }
    
    /**
     * Each request asks for a single permission, so one result removes one queue entry whether it
     * was granted or denied. A denied permission is not asked again in this chain.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            // Remove the processed permission
            if (pendingPermissions.isNotEmpty()) {
                pendingPermissions.removeAt(0)
            }
            
            // Request the next permission
            requestNextPermission()
        }
    }
    
    /**
     * Separate from the chain's rationale: confirming launches the result contract directly, and
     * declining leaves nothing pending.
     */
    private fun showNotificationRationale() {
        AlertDialog.Builder(this)
            .setTitle("Dozvola za obavijesti")
            .setMessage("Potrebna nam je dozvola za slanje obavijesti kako biste mogli primati važne informacije od Lumen FM.")
            .setPositiveButton("Dozvoli") { _, _ ->
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
            .setNegativeButton("Ne sada") { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }
    
    /**
     * Runs on every return to the screen, including the first start right after onCreate, so
     * previous_state reads "background" even on a fresh launch.
     */
    override fun onResume() {
        super.onResume()
        // Track app foreground event
        val resumeTime = System.currentTimeMillis()
        (application as? BanovinaApp)?.logEvent("app_foreground", Bundle().apply {
            putLong("timestamp", resumeTime)
            putString("previous_state", "background")
        })
        
        Log.d("Analytics", "App foregrounded at $resumeTime")

        // Refresh playback state
        viewModel.refreshPlaybackState()
    }
    
    /**
     * Initializes the Mobile Ads SDK and preloads a banner ad
     */
    private fun preloadAds() {
        // The try covers only building the request and the initialize call. The callback runs
        // later, after initialization completes, so errors thrown inside it fall outside this
        // catch.
        try {
            // Build the ad request
            val adRequest = AdRequest.Builder().build()
            
            // Initialize the Mobile Ads SDK and preload the banner ad
            MobileAds.initialize(this) { initializationStatus ->
                Log.d(TAG, "AdMob initialized successfully")
                
                // Preload the banner ad
                val adView = AdView(this).apply {
                    // The ad view is built with the standard banner size, and its listener only
                    // logs whether the load succeeded or failed.
                    adUnitId = "YOUR_AD_UNIT_ID"
                    setAdSize(AdSize.BANNER)
                    
                    adListener = object : AdListener() {
                        override fun onAdLoaded() {
                            Log.d(TAG, "Banner ad preloaded successfully")
                        }
                        
                        override fun onAdFailedToLoad(error: LoadAdError) {
                            Log.e(TAG, "Ad failed to load: ${error.message}")
                        }
                    }
                    
                    // Start loading the ad
                    loadAd(adRequest)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error preloading ads: ${e.message}")
        }
    }

}
