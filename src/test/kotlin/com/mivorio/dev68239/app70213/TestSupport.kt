package com.mivorio.dev68239.app70213

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.activity.compose.ComposeHostView
import com.mivorio.dev68239.app70213.viewmodel.RadioViewModel
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.security.KeyStore
import java.time.Duration
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the main looper's tasks that are due within the next [millis]. */
fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/**
 * Runs the tasks already due on the main looper without moving its clock.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Idles the main looper until [done] holds, for at most [seconds] of real time (for work on real threads). */
fun idleUntil(seconds: Int = 10, done: () -> Boolean) {
    // The Long literal keeps the product from overflowing Int: 10 s gives 10_000_000_000 ns.
    val end = System.nanoTime() + seconds * 1_000_000_000L
    while (true) {
        idle()
        // Checked after idling, so a condition that already holds returns without any sleep.
        if (done()) return
        // Throws IllegalStateException once the deadline has passed without done() holding.
        check(System.nanoTime() < end) { "not reached in $seconds s" }
        // Real time passes here so that work on other threads can move on between idles.
        Thread.sleep(20)
    }
}

/** StreamActivity started for the channel named [name] (its `channel_name` extra). */
fun openStream(name: String?): StreamActivity = Robolectric.buildActivity(
    StreamActivity::class.java,
    Intent(RuntimeEnvironment.getApplication(), StreamActivity::class.java).putExtra("channel_name", name)
).setup().get()

/** RadioViewModel is a process-wide singleton; Robolectric makes a new Application per test, so the old one goes. */
fun freshRadioViewModel(): RadioViewModel {
    // The private static field is cleared by reflection, so getInstance builds a new instance for
    // the current Application.
    RadioViewModel::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    return RadioViewModel.getInstance(RuntimeEnvironment.getApplication())
}

/** The Compose host view that setContent made the activity's content view. */
fun Activity.composeHost(): ComposeHostView = findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ComposeHostView

/** A finger tap on the screen, through the host view's touch handling. */
fun Activity.tap(x: Float, y: Float) {
    // Both events share the same down time; the up event comes 50 ms after the down.
    val time = SystemClock.uptimeMillis()
    composeHost().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
    composeHost().dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
}

/**
 * The folder is made if it is missing, and a frame saved under the same name overwrites the
 * earlier one.
 */
fun ComposeHostView.savePng(name: String) {
    File("target/screens").mkdirs()
    File("target/screens/$name.png").writeBytes(renderPng())
}

/** Loopback HTTP(S) server on 127.0.0.1 (the hosts file points the code's hosts there). */
class Loopback(port: Int, https: Boolean = false) : AutoCloseable {
    /**
     * Handlers add entries on pool threads while the test reads them, hence a concurrent list.
     */
    val requests = java.util.concurrent.CopyOnWriteArrayList<String>()
    private val server: HttpServer = if (https) {
        // A backlog of 0 uses the system default.
        HttpsServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            val keys = KeyStore.getInstance("PKCS12")
            // The path is relative to the working directory the tests run in.
            FileInputStream("src/test/resources/loopback.p12").use { keys.load(it, PASSWORD) }
            val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, PASSWORD) }
            // Null trust managers and random source take the defaults; the server only presents
            // its own key.
            httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) })
        }
    } else {
        HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    }.apply { executor = java.util.concurrent.Executors.newCachedThreadPool(); start() }

    /** Answers [path] with [status] and [body] (read anew on each request). */
    fun serve(path: String, status: Int = 200, body: () -> String) {
        // Lets serve() replace an earlier answer for the same path; removeContext throws
        // IllegalArgumentException when no context is registered for that path.
        server.removeContextQuietly(path)
        server.createContext(path) { exchange: HttpExchange ->
            requests.add(exchange.requestURI.toString())
            val bytes = body().toByteArray()
            // A length of -1 sends no body, whereas 0 would mean a chunked body of unknown length.
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    /** Answers [path] with an endless 200 stream of bytes until the client goes. */
    fun stream(path: String = "/") {
        server.createContext(path) { exchange ->
            requests.add(exchange.requestURI.toString())
            // Length 0 starts a chunked response with no set end.
            exchange.sendResponseHeaders(200, 0)
            // A write fails once the client disconnects, which ends the loop and the exchange.
            try {
                exchange.responseBody.use { out ->
                    while (true) {
                        out.write(ByteArray(1024)); out.flush(); Thread.sleep(20)
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    private fun HttpServer.removeContextQuietly(path: String) = try { removeContext(path) } catch (e: IllegalArgumentException) {}

    /**
     * A delay of 0 stops the server at once, without waiting for open exchanges.
     */
    override fun close() = server.stop(0)

    private companion object {
        val PASSWORD = "changeit".toCharArray()
    }
}
