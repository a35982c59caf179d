package nl.valvivel.hse

import android.os.Looper

import java.time.Duration

import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

import stubserver.StubServer

/**
 * The backend stand-in, started once for the test run; the app reads api.url once, when its
 * network module is first built.
 */
object Backend {
    val server: StubServer by lazy {
        StubServer.start(0).also { System.setProperty("api.url", "http://localhost:${it.port()}/") }
    }
}

/**
 * Runs the main looper, moving its clock on in small steps, until condition holds.
 */
fun waitFor(seconds: Long = 10, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        if (condition()) return
        Thread.sleep(20)
    }
    fail("condition not met in $seconds s")
}
