package nl.valvivel.hse

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import java.time.Duration

import nl.valvivel.hse.architecture.injector

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

import stubserver.StubServer

/**
 * The backend stand-in, started once for the test run; the app reads api.url once, when its
 * network module is first built.
 */
object Backend {
    private var current: StubServer? = null

    val server: StubServer
        get() = current ?: StubServer.start(0).also {
            current = it
            System.setProperty("api.url", "http://localhost:${it.port()}/")
        }

    /**
     * A new backend, seeded afresh, on the port of one that a test stopped.
     */
    fun restart(port: Int) {
        current = StubServer.start(port)
    }

    /**
     * The backend's in-memory data under the stand-in's private field of that name.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> state(field: String): T = StubServer::class.java.getDeclaredField(field).apply { isAccessible = true }.get(server) as T

    /**
     * Runs block with the backend stopped, then starts a new one, seeded afresh, on its port.
     */
    fun <T> offline(block: () -> T): T {
        val port = server.port()
        server.stop()
        try {
            return block()
        } finally {
            restart(port)
        }
    }
}

/**
 * Logs email in on the backend as the app does (authorize, open the validation link, login) and
 * stores the result where the app keeps it. Call it once the application exists.
 */
fun logIn(email: String = "jan@example.nl") {
    val base = "http://localhost:${Backend.server.port()}"
    val client = OkHttpClient()
    fun call(request: Request.Builder) = client.newCall(request.build()).execute().body()!!.string()
    val json = MediaType.parse("application/json")
    val authorization = call(Request.Builder().url("$base/api/authorize?eMail=$email&deviceId=test&os=Android").post(RequestBody.create(json, "")))
    val id = Regex("\"id\":\"([^\"]+)\"").find(authorization)!!.groupValues[1]
    call(Request.Builder().url("$base/validate/$id"))
    val login = call(Request.Builder().url("$base/login").post(RequestBody.create(json, """{"authorizationId":"$id","deviceId":"test","email":"$email"}""")))
    injector.authorizationRepository().apply {
        authorisationId = id
        this.email = email
        accessToken = Regex("\"token\":\"([^\"]+)\"").find(login)!!.groupValues[1]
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

/**
 * Forgets the snackbar that an earlier test's activity left showing: material's SnackbarManager is one
 * for the whole process and would queue the next snackbars behind it.
 */
fun resetSnackbars() = Class.forName("com.google.android.material.snackbar.SnackbarManager")
    .getDeclaredField("snackbarManager").apply { isAccessible = true }.set(null, null)

/**
 * Runs the main looper for this many seconds of its clock, in small steps.
 */
fun runFor(seconds: Long) = repeat(seconds.toInt() * 10) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    Thread.sleep(20)
}

/**
 * The texts, or else hints, of the text views that view shows.
 */
fun shownTexts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOfNotNull((view.text.takeIf { it.isNotEmpty() } ?: view.hint)?.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    else -> emptyList()
}
