package nl.valvivel.hse

import android.app.Activity
import android.content.Intent
import android.os.Looper

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app as a launcher does, against the backend at api.url (default http://localhost:8080/),
 * and prints the texts that the screen shows. Run by README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        var intent: Intent? = context.packageManager.getLaunchIntentForPackage(context.packageName)
        var activity: Activity? = null
        // Each activity that the shown one starts is started in turn, as the system would.
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, intent).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            intent = shadowOf(activity).nextStartedActivity
        }
        println("Screen: ${activity!!.javaClass.simpleName}")
        shownTexts(activity.window.decorView).forEach { println(it) }
    }
}
