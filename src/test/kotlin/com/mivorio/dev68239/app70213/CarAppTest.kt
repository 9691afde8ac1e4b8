/*
 * Acts as the car host for RadioCarAppService. openScreen validates the host, attaches a session
 * to a CarContext and creates the screen, and the tests then read its ListTemplate and click rows.
 * They cover the channel list and playing a row, the host validator in release and debuggable
 * builds, and the error template when the list fails. They also cover the screen picking up a
 * channel RadioMediaService already plays.
 */
package com.mivorio.dev68239.app70213

import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ApplicationInfo
import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.model.ListTemplate
import com.mivorio.dev68239.app70213.service.RadioCarAppService
import com.mivorio.dev68239.app70213.service.RadioChannel
import com.mivorio.dev68239.app70213.service.RadioMediaService
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Android Auto app: the test is the car host. */
@RunWith(RobolectricTestRunner::class)
class CarAppTest {
    private val app = RuntimeEnvironment.getApplication() as BanovinaApp

    /** The host's part: service, host validator, session with its CarContext, then the screen. */
    private fun openScreen(context: Context = app): Screen {
        val service = Robolectric.buildService(RadioCarAppService::class.java).create().get()
        // The validator must accept the car host package before a session is made.
        assertTrue(service.createHostValidator().isValidHost("com.google.android.projection.gearhead"))
        val session = service.onCreateSession()
        // The CarContext wraps the given context, so a test can pass in a context that fails.
        session.attach(CarContext(context))
        // The screen binds RadioMediaService to read its state (Robolectric lists the bind as a start).
        return session.onCreateScreen(Intent()).also { idle(); shadowOf(app).clearStartedServices() }
    }

    @Test
    fun hostOpensTheChannelListAndPlaysAChannel() {
        val screen = openScreen()
        val template = screen.onGetTemplate() as ListTemplate
        assertEquals("Kestrel FM", template.title)
        // A holiday row appears only in December, so the expected rows depend on the device's
        // current month.
        val december = Calendar.getInstance().get(Calendar.MONTH) == Calendar.DECEMBER
        val expected = listOf(
            "Glavni program" to "Slušaj Kestrel FM", "Turbo folk" to "Slušaj turbo folk glazbu",
            "Light" to "Slušaj laganu glazbu", "Domoljubni" to "Slušaj domoljubnu glazbu",
        ) + (if (december) listOf("Božićni" to "Slušaj božićne pjesme") else emptyList()) +
            listOf("O aplikaciji" to "Kestrel FM v1.0")
        // Each row is compared by its title and its single line of text.
        val rows = template.singleList!!.items
        assertEquals(expected, rows.map { it.title.toString() to it.texts.single().toString() })

        // Row 1 is the second channel row, the turbo folk channel.
        rows[1].onClickListener!!.onClick()
        val play = shadowOf(app).nextStartedService
        assertEquals(RadioMediaService::class.java.name, play.component!!.className)
        assertEquals(RadioMediaService.ACTION_PLAY, play.action)
        assertEquals(RadioChannel.TURBO.streamUrl, play.getStringExtra(RadioMediaService.EXTRA_URL))
        assertEquals("Reprodukcija: Turbo folk", ShadowToast.getTextOfLatestToast())
        // The click invalidates the screen once, so the host asks for a new template.
        assertEquals(1, screen.invalidateCount)

        rows.last().onClickListener!!.onClick()
        assertEquals("Kestrel FM v1.0", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun hostValidatorAllowsEveryHostOnlyWhenDebuggable() {
        val service = Robolectric.buildService(RadioCarAppService::class.java).create().get()
        // Built from the service's flags as created, without the debuggable flag.
        val release = service.createHostValidator()
        assertTrue(release.isValidHost("com.google.android.projection.gearhead"))
        assertFalse(release.isValidHost("com.example.rogue.host"))

        // Setting the debuggable flag on the service's applicationInfo makes a newly built
        // validator accept any host.
        service.applicationInfo.flags = service.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        assertTrue(service.createHostValidator().isValidHost("com.example.rogue.host"))
    }

    @Test
    fun aFailureWhileBuildingTheListGivesTheErrorTemplate() {
        // Once armed, the template's second look-up of the application context (inside its try) fails.
        var lookups = Int.MIN_VALUE
        // Starting at Int.MIN_VALUE, the counter cannot reach 2 while openScreen runs. After it is
        // reset to 0, the first look-up counts 1 and the second reaches 2 and throws.
        val failing = object : ContextWrapper(app) {
            override fun getApplicationContext(): Context =
                if (++lookups == 2) throw IllegalStateException("host gone") else super.getApplicationContext()
        }
        val screen = openScreen(failing)
        lookups = 0
        // onGetTemplate catches the failure and returns an error template that carries the
        // exception message.
        val template = screen.onGetTemplate() as ListTemplate
        assertEquals("Kestrel FM - Greška", template.title)
        val row = template.singleList!!.items.single()
        assertEquals("Greška pri učitavanju", row.title)
        assertEquals("Došlo je do greške: host gone", row.texts.single())
    }

    @Test
    fun screenLearnsTheChannelRadioMediaServiceAlreadyPlays() {
        Loopback(9998).use { radio ->
            radio.stream()
            val playing = Robolectric.buildService(RadioMediaService::class.java).create().get()
            playing.onStartCommand(
                Intent(app, RadioMediaService::class.java).setAction(RadioMediaService.ACTION_PLAY)
                    .putExtra(RadioMediaService.EXTRA_URL, RadioChannel.MAIN.streamUrl), 0, 1
            )
            // RadioMediaService reports playing only after the local stream answers, so this polls
            // up to 100 times, 50 ms apart.
            for (i in 0 until 100) {
                if (playing.getCurrentPlaybackState().second) break
                Thread.sleep(50); idle()
            }
            assertEquals(RadioChannel.MAIN to true, playing.getCurrentPlaybackState())
            // Binding RadioMediaService now yields this running instance, so the screen reads its
            // channel and state.
            shadowOf(app).setComponentNameAndServiceForBindService(
                ComponentName(app, RadioMediaService::class.java), playing.onBind(Intent())
            )
            val screen = openScreen()
            // Learning the playing channel invalidates the screen once.
            assertEquals(1, screen.invalidateCount)
            // The screen unbinds its one connection after reading the state.
            assertEquals(1, shadowOf(app).unboundServiceConnections.size)
            playing.onDestroy()
        }
    }
}
