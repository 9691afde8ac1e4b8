/*
 * Robolectric tests of MainActivity's main screen and of app start-up. They cover what the screen
 * shows, which activity or link each button opens, the analytics events those taps log, the info
 * dialog, the permission chain, notification dialogs, lifecycle events and the settings switch.
 * The before-step waits for the app's own analytics set-up and records how many events already
 * exist, so newEvents sees only what a test caused. Screens are driven either through the Compose
 * rule, after start puts the activity's content into it, or through the activity and its dialogs
 * directly. nextStarted takes the started intents one at a time, in the order the taps made them.
 */
package com.mivorio.dev68239.app70213

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.Settings
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.firebase.analytics.FirebaseAnalytics
import com.mivorio.dev68239.app70213.service.RadioChannel
import com.mivorio.dev68239.app70213.util.PreferencesManager
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @get:Rule
    val rule = createComposeRule()

    private val app get() = RuntimeEnvironment.getApplication() as BanovinaApp
    private val analytics get() = FirebaseAnalytics.getInstance(app)
    /**
     * Size of the analytics event log when the test began; the before-step sets it.
     */
    private var eventsBefore = 0

    @Before
    fun analyticsReady() {
        // BanovinaApp sets analytics up off the main thread (app_version, then its own app_open);
        // events logged before that are dropped. Its set-up job ends after its app_open.
        val setUp = BanovinaApp::class.java.getDeclaredField("applicationScope").apply { isAccessible = true }.get(app) as CoroutineScope
        // A ten-second cap, so a set-up that never finishes ends the wait instead of hanging the
        // test.
        val deadline = System.currentTimeMillis() + 10_000
        // Polls every 20 ms while any child job of the app's scope is still running.
        while (setUp.coroutineContext.job.children.any { !it.isCompleted } && System.currentTimeMillis() < deadline) Thread.sleep(20)
        eventsBefore = analytics.events.size
    }

    /**
     * Returns the parameters of the events with this name logged since the before-step, in the
     * log's order; an event logged without parameters gives null.
     */
    private fun newEvents(name: String) = analytics.events.drop(eventsBefore).filter { it.first == name }.map { it.second }

    private fun start(intent: Intent? = null): ActivityController<MainActivity> {
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        // The activity's content goes into the Compose rule, so the rule's node finders and clicks
        // reach the same screen.
        rule.setContent { controller.get().composeHost().content() }
        return controller
    }

    /**
     * Removes and returns the next intent the app started, or null when none is left, so every
     * click needs exactly one call, made in click order.
     */
    private fun nextStarted() = shadowOf(app).nextStartedActivity

    @Test
    fun appSetUpStartsAdsAnalyticsAndKeepsTheLastCrash() {
        idle()
        assertEquals("1.0", analytics.userProperties["app_version"])
        assertTrue(analytics.events.any { it.first == "app_open" && it.second == null })
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE, MobileAds.getRequestConfiguration().tagForChildDirectedTreatment)

        // An uncaught exception on a new thread must reach the app's crash handler, which stores a
        // text holding the message and the exception class name.
        val crash = Thread { throw IllegalStateException("test crash") }
        crash.start()
        crash.join()
        val stored = CrashHandler.getLastCrash(app)!!
        assertTrue(stored.contains("Greška: test crash") && stored.contains("IllegalStateException"))
        // Removes the stored crash so nothing later in this run sees it.
        CrashHandler.clearLastCrash(app)
    }

    @Test
    fun mainScreenShowsLogoFeaturesAndChannelsButMain() {
        start()
        // The main channel shows up only as the logo's description, never as a text row.
        rule.onNodeWithContentDescription(RadioChannel.MAIN.channelName).assertExists()
        listOf("GLEDAJ", "POVIJEST PJESAMA", "PORTAL", "YOUTUBE", "PODCAST", "MAIL").forEach { rule.onNodeWithText(it).assertExists() }
        listOf("Turbo", "Light", "Domoljubni").forEach { rule.onNodeWithText(it).assertExists() }
        rule.onNodeWithText(RadioChannel.MAIN.channelName).assertDoesNotExist()
        // The Christmas row follows the device clock's month, so this check does too: the row is
        // present only in December.
        val december = Calendar.getInstance().get(Calendar.MONTH) == Calendar.DECEMBER
        if (december) rule.onNodeWithText("Božićni").assertExists() else rule.onNodeWithText("Božićni").assertDoesNotExist()
    }

    @Test
    fun featuresOpenTheirScreensAndLinks() {
        start()
        val expected = listOf(
            "GLEDAJ" to TvActivity::class.java.name,
            "POVIJEST PJESAMA" to SongHistoryListActivity::class.java.name,
            "PODCAST" to PodcastActivity::class.java.name
        )
        // The queue is read after every click, so a wrong start or an extra one shows up at once.
        for ((feature, activity) in expected) {
            rule.onNodeWithContentDescription(feature).performClick()
            assertEquals(activity, nextStarted().component!!.className)
        }
        rule.onNodeWithContentDescription("PORTAL").performClick()
        nextStarted().let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals("https://www.lumen-fm.example", it.dataString) }
        rule.onNodeWithContentDescription("YOUTUBE").performClick()
        assertEquals("https://www.youtube.com/@LumenFmTV", nextStarted().dataString)
        rule.onNodeWithContentDescription("MAIL").performClick()
        nextStarted().let { assertEquals(Intent.ACTION_SENDTO, it.action); assertEquals("mailto:press@lumen-fm.example", it.dataString) }
        // Each click logs one select_feature event named after its button, in click order, and the
        // web links count as well.
        assertEquals(
            listOf("GLEDAJ", "POVIJEST PJESAMA", "PODCAST", "PORTAL", "YOUTUBE", "MAIL"),
            newEvents("select_feature").map { it!!.getString("feature_name") }
        )
    }

    @Test
    fun logoOpensMainAndARowItsOwnChannel() {
        start()
        // The logo starts the stream screen for the main channel, whose name there is Sample FM.
        rule.onNodeWithContentDescription(RadioChannel.MAIN.channelName).performClick()
        nextStarted().let {
            assertEquals(StreamActivity::class.java.name, it.component!!.className)
            assertEquals("Sample FM", it.getStringExtra("channel_name"))
        }
        rule.onNodeWithText("Turbo").performClick()
        assertEquals("Turbo", nextStarted().getStringExtra("channel_name"))
        // Both taps log select_channel, each with the channel it opened.
        assertEquals(listOf("Sample FM", "Turbo"), newEvents("select_channel").map { it!!.getString("channel_name") })
    }

    @Test
    fun infoDialogShowsDetailsLinksAndSharesTheStoredCrash() {
        start()
        rule.onNodeWithContentDescription("Info").performClick()
        // The dialog shows the version name and code as 1.0 (1) and the network as Mobilna mreža.
        rule.onNodeWithText("1.0 (1)").assertExists()
        rule.onNodeWithText("Mobilna mreža").assertExists()
        rule.onNodeWithText("Example Station", substring = true).assertExists()
        // With no stored crash, the dialog has no last-error section.
        rule.onNodeWithText("Zadnja greška").assertDoesNotExist()
        rule.onNodeWithText("www.station.example").performClick()
        assertEquals("https://www.station.example", nextStarted().dataString)
        rule.onNodeWithText("Zatvori").performClick()
        // Zatvori closes the dialog, so its title is gone.
        rule.onNodeWithText("Informacije").assertDoesNotExist()

        // Writes a crash text straight into the crash_logs store under last_crash; commit writes
        // it synchronously, so it is there before the dialog opens again.
        app.getSharedPreferences("crash_logs", Context.MODE_PRIVATE).edit().putString("last_crash", "stored trace").commit()
        rule.onNodeWithContentDescription("Info").performClick()
        rule.onNodeWithText("Zadnja greška").assertExists()
        rule.onNodeWithText("Podijeli zadnju grešku").performClick()
        // Sharing goes through a chooser that wraps an intent carrying the stored text.
        val chooser = nextStarted()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        assertEquals("stored trace", (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.getStringExtra(Intent.EXTRA_TEXT))
        // Sharing also closes the dialog.
        rule.onNodeWithText("Informacije").assertDoesNotExist()
        CrashHandler.clearLastCrash(app)
    }

    @Test
    fun whatsAppOpensWaMeAndFallsBackToTheWebLink() {
        start()
        rule.onNodeWithContentDescription("WhatsApp").performClick()
        // The first choice is the wa.me link with the station's number.
        assertEquals("https://wa.me/385000000000", nextStarted().dataString)

        // Nothing handles wa.me: only the web link resolves.
        shadowOf(app).checkActivities(true)
        // With activity checks on, starting an intent that no activity resolves throws; this web
        // intent is the only one given a handler.
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://web.whatsapp.com/send?phone=385000000000"))
        shadowOf(app.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        rule.onNodeWithContentDescription("WhatsApp").performClick()
        // The failed wa.me start falls back to the web link with the same number.
        assertEquals(web.dataString, nextStarted().dataString)
    }

    @Test
    fun permissionsAreAskedOneAtATimeThenTheBatteryDialog() {
        // READ_PHONE_STATE is set to need a rationale, so the chain must show a dialog before
        // asking for it.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val shadow = shadowOf(activity)
        // The activity's most recent permission request; each new request replaces it.
        fun asked() = shadow.lastRequestedPermission
        // The chain asks with its own code.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked().requestedPermissions.single())
        // Robolectric does not answer permission requests, so the test delivers a denial itself
        // with code 100; even a denial moves the chain on.
        activity.onRequestPermissionsResult(100, arrayOf(Manifest.permission.POST_NOTIFICATIONS), intArrayOf(PackageManager.PERMISSION_DENIED))

        // READ_PHONE_STATE wants a rationale first; "Ne sada" skips it. FOREGROUND_SERVICE is granted
        // at install, so the chain goes on to bluetooth.
        val rationale = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Potrebna dozvola", shadowOf(rationale).title)
        rationale.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, asked().requestedPermissions.single())
        assertEquals(100, asked().requestCode)
        activity.onRequestPermissionsResult(100, arrayOf(Manifest.permission.BLUETOOTH_CONNECT), intArrayOf(PackageManager.PERMISSION_DENIED))

        // After bluetooth is denied, the chain ends with the battery optimisation dialog.
        val battery = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Optimizacija baterije", shadowOf(battery).title)
        // The positive button asks the system to stop battery optimisation for this package.
        battery.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        shadow.nextStartedActivity.let {
            assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, it.action)
            assertEquals("package:${app.packageName}", it.dataString)
        }
    }

    @Test
    fun notificationExtrasShowADialogAtStartAndOnANewIntent() {
        // With both extras at start, the dialog shows them as its title and message.
        val opened = Intent(app, MainActivity::class.java)
            .putExtra("notification_title", "Naslov").putExtra("notification_body", "Tijelo")
        val controller = Robolectric.buildActivity(MainActivity::class.java, opened).setup()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).let {
            assertEquals("Naslov", it.title)
            assertEquals("Tijelo", it.message)
        }
        // A new intent that carries only a body still shows a dialog, titled Obavijest.
        controller.newIntent(Intent(app, MainActivity::class.java).putExtra("notification_body", "Samo tijelo"))
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).let {
            assertEquals("Obavijest", it.title)
            assertEquals("Samo tijelo", it.message)
        }
    }

    @Test
    fun lifecycleEventsReachAnalytics() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Set-up logs exactly one app_open, marked as a cold start, and exactly one
        // app_foreground.
        assertEquals("cold_start", newEvents("app_open").single()!!.getString("launch_source"))
        assertEquals(1, newEvents("app_foreground").size)
        controller.pause()
        // The test clock has not moved since set-up, so the time in the app is 0.
        assertEquals(0L, newEvents("app_background").single()!!.getLong("time_in_app"))
        controller.stop().destroy()
        // Stop followed by destroy logs one app_close, with the exit reason user_initiated.
        assertEquals("user_initiated", newEvents("app_close").single()!!.getString("exit_reason"))
    }

    @Test
    fun settingsSwitchTurnsOnOnlyAfterConfirmationAndOffAtOnce() {
        // By touch through the activity's own view, at the places its PNG shows, a second apart.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        fun touch(x: Float, y: Float) = main.tap(x, y).also { idleFor(1000) }
        // Renders the current content and reads the colour of one pixel, which tells whether a
        // button is drawn at that place.
        fun colourAt(x: Int, y: Int) = org.jetbrains.skia.Bitmap.makeFromImage(main.composeHost().render()).getColor(x, y)
        fun enabled() = PreferencesManager.INSTANCE.isAutoRestartEnabled(app)
        touch(339f, 34f) // "Postavke"
        // The colour of the settings' close button serves as the reference for a drawn button.
        val button = colourAt(245, 498) // the settings' "Zatvori"
        touch(307f, 435f) // the switch: "Potvrda" opens over the settings, its "Potvrdi" drawn in full
        // The confirm button shows that colour at its place, so the confirmation is drawn over the
        // settings.
        assertEquals(button, colourAt(252, 520))
        main.composeHost().savePng("settings_confirm")
        touch(200f, 520f) // "Otkazi": it closes and the settings show again
        // The close button is drawn again, so the settings are back.
        assertEquals(button, colourAt(245, 498))
        // Cancelling leaves auto restart off.
        assertEquals(false, enabled())
        touch(307f, 435f) // the switch, once
        touch(291f, 520f) // "Potvrdi"
        // Only the confirmation turns the switch on.
        assertEquals(true, enabled())
        touch(307f, 435f) // off at once
        assertEquals(false, enabled())
    }
}
