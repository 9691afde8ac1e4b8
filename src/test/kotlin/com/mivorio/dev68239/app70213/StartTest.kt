/*
 * A Robolectric test that follows the launcher intent into the splash activity on a hand-driven
 * main looper clock, checking that nothing starts before the hold ends, then that MainActivity
 * starts and the splash finishes. A second test checks that destroying the splash during its hold
 * starts nothing later.
 */
package com.mivorio.dev68239.app70213

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Android's start: the launcher activity, its splash, then the main screen (also the README's start command). */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun splashHoldsThenOpensMainActivityWhichShowsTheMainScreen() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        // 1900 ms is still inside the 2000 ms hold, so no activity may have started yet.
        idleFor(1900)
        assertNull(shadowOf(splash).nextStartedActivity)
        assertFalse(splash.isFinishing)

        // 2 s hold, then the 800 ms icon zoom.
        idleFor(1000)
        // 1900 + 1000 = 2900 ms passes the 2000 + 800 = 2800 ms hold and zoom.
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        idleFor(500)
        main.composeHost().savePng("main")
    }

    @Test
    fun splashLeftDuringItsHoldOpensNothing() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        idleFor(1000)
        // Destroyed at 1000 ms, then idled to 4000 ms, past 2800; the pending start must not
        // happen.
        splash.pause().stop().destroy()
        idleFor(3000)
        assertNull(shadowOf(splash.get()).nextStartedActivity)
    }
}
