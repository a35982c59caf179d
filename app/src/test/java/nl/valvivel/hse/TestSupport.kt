package nl.valvivel.hse

import android.os.Looper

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
    val server: StubServer by lazy {
        StubServer.start(0).also { System.setProperty("api.url", "http://localhost:${it.port()}/") }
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
