/*
 * Robolectric tests of the reports tabs against the test backend, plus top-level helpers that
 * other tests in this package use as well. idle advances the main looper's clock, drag and
 * pullToRefresh fake a swipe, and createReport posts a report through the app's Api, possibly as
 * another user, then logs back in as the default user. pages and card find a report's card among
 * the pager's pages. Titles carry System.nanoTime(), so reports that earlier tests left in the
 * backend don't match. Several tests work under Backend.offline, then check that queued reports,
 * alarms or the push state reach the backend on a later start or pull.
 */
package nl.valvivel.hse.reports

import android.app.*
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Looper.getMainLooper
import android.os.SystemClock
import android.view.*
import android.widget.*
import androidx.viewpager.widget.ViewPager
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.push.Push
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import nl.cura.cursistenapp.R
import nl.valvivel.hse.*
import nl.valvivel.hse.architecture.injector
import nl.valvivel.hse.createreport.*
import nl.valvivel.hse.swagger.models.*
import nl.valvivel.hse.swagger.models.ReportCreateVm.ReportStatus
import okhttp3.*
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

/**
 * A 2 by 2 RGB image encoded as PNG bytes through ImageIO, used as an attachment's content.
 */
internal val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()

/**
 * idleFor advances the paused main looper's clock by millis and runs every task due by then; the
 * default is 100 ms.
 */
internal fun idle(millis: Long = 100) = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis))

/** Moves a finger over view in ten steps. */
internal fun drag(view: View, x0: Float, y0: Float, x1: Float, y1: Float, lift: Boolean = true) {
    // Every event of the gesture shares this down time, as MotionEvent expects within one gesture.
    val down = SystemClock.uptimeMillis()
    fun send(action: Int, x: Float, y: Float) = view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0))
    send(MotionEvent.ACTION_DOWN, x0, y0)
    // Each step first idles 10 ms, then moves a tenth of the way; dragging x from 1070 to 10 puts
    // step 5 at 1070 + (10 - 1070) * 5 / 10 = 540.
    for (step in 1..10) idle(10).also { send(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * step / 10, y0 + (y1 - y0) * step / 10) }
    // With lift false the finger stays down, so a test can check state in the middle of a drag.
    if (lift) send(MotionEvent.ACTION_UP, x1, y1)
}

/** Robolectric draws no frames, so the end of the spinner's animation, which starts the refresh, is called here. */
internal fun pullToRefresh(layout: ViewGroup) {
    drag(layout, 50f, 10f, 50f, layout.height - 10f)
    // single() fails unless exactly one child has this class name.
    val spinner = (0 until layout.childCount).map { layout.getChildAt(it) }.single { it.javaClass.simpleName == "CircleImageView" }
    // onAnimationEnd is protected on View, so it is reached by reflection with access forced on.
    View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(spinner)
}

/**
 * Logs back in as the default user at the end, so callers carry on as that user, whichever email
 * made the report.
 */
internal fun createReport(title: String, status: ReportStatus, email: String = "jan@example.nl", photo: Boolean = false) = runBlocking {
    logIn(email)
    val api = injector.api()
    val id = api.createReport(ReportCreateVm(title, Report.ReportType.Danger, status, "Board missing", null, false, "Hall 3")).await().id!!
    // Sent as a multipart part named file, with the PNG bytes as its body.
    if (photo) api.addAttachment(id, MultipartBody.Part.createFormData("file", "image", RequestBody.create(MediaType.parse("image/png"), png))).await()
    logIn()
}

internal fun myReports() = runBlocking { injector.api().getMyReports().await() }

internal fun startReports(intent: Intent? = null): ReportsActivity = Robolectric.buildActivity(ReportsActivity::class.java, intent).setup().get()

/** All pages, laid out, from left to right. */
internal fun ViewPager.pages(): List<View> {
    // A limit of 99 makes the pager create every page; idle lets them be laid out, and sorting by
    // left gives page order.
    offscreenPageLimit = 99
    idle()
    return (0 until childCount).map { getChildAt(it) }.sortedBy { it.left }
}

internal fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

/**
 * Null when no page shows a report with this title.
 */
internal fun ReportsActivity.card(title: String) = findViewById<ViewPager>(R.id.viewPager).pages().find { it.text(R.id.reportTitle) == title }

internal fun ReportsActivity.tab(id: Int) = findViewById<View>(id).performClick()

@RunWith(RobolectricTestRunner::class)
class ReportsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Backend.server
        resetSnackbars()
        logIn()
    }

    @Test
    fun reportTabsShowTheirCardsReloadOnPullAndHideTheFooterWhileDragging() {
        val id = System.nanoTime()
        createReport("Other $id", ReportStatus.Resolved, "sanne@example.nl")
        createReport("Mine $id", ReportStatus.Concept, photo = true)
        createReport("Sent $id", ReportStatus.New)
        val reports = startReports()
        reports.tab(R.id.menuAllReports)
        // All reports lists another user's report next to the default user's sent one.
        waitFor(30) { reports.card("Other $id") != null && reports.card("Sent $id") != null }
        // Each card's circle keeps its own status colour.
        assertEquals(listOf(R.color.resolved_report, R.color.new_report).map { app.getColor(it) },
                listOf("Other $id", "Sent $id").map { (reports.card(it)!!.findViewById<View>(R.id.circle).background as GradientDrawable).color!!.defaultColor })
        reports.tab(R.id.menuMyReports)
        // My reports drops the other user's report and keeps both of the default user's.
        waitFor(30) { reports.card("Mine $id") != null && reports.card("Sent $id") != null && reports.card("Other $id") == null }
        reports.tab(R.id.unsentReports)
        // Unsent keeps only the concept.
        waitFor(30) { reports.card("Mine $id") != null && reports.card("Sent $id") == null }
        val card = reports.card("Mine $id")!!
        // A concept's status reads "Draft".
        assertEquals(listOf("Board missing", "Draft", "jan@example.nl", "Hall 3"),
                listOf(R.id.reportDescription, R.id.reportStatus, R.id.reportReporter, R.id.reportLocation).map { card.text(it) })
        val draft = app.getColor(R.color.concept_report)
        assertEquals(listOf(draft, draft), listOf(card.findViewById<TextView>(R.id.reportStatus).currentTextColor,
                (card.findViewById<View>(R.id.circle).background as GradientDrawable).color!!.defaultColor))
        // The shadow records which resource the drawable came from, so the type icon is checked by
        // id.
        assertEquals(R.drawable.danger, shadowOf(card.findViewById<ImageView>(R.id.reportTypeImage).drawable).createdFromResId)
        // The attached photo loads asynchronously.
        waitFor(30) { card.findViewById<ImageView>(R.id.image).drawable != null }

        createReport("Later $id", ReportStatus.Concept)
        pullToRefresh(reports.findViewById(R.id.swipeRefreshLayout))
        // A report created after the tab loaded appears only after the pull.
        waitFor(30) { reports.card("Later $id") != null }

        val pager = reports.findViewById<ViewPager>(R.id.viewPager)
        // The footer is taken before the drag, from the page the pager shows.
        val footer = pager.pages()[pager.currentItem].findViewById<View>(R.id.footer_layout)
        drag(pager, pager.width - 10f, 100f, 10f, 100f, lift = false)
        idle(300)
        // While the finger is still down, the footer has moved by -50 dp; at a density of 2 that
        // is -100 px, within 1 px.
        assertEquals(-50 * app.resources.displayMetrics.density, footer.translationY, 1f)
    }

    @Test
    fun addButtonOpensANewReportWhoseDoneSendsItAsNewAndShowsTheMessage() {
        val reports = startReports()
        reports.tab(R.id.menuMyReports)
        reports.findViewById<View>(R.id.addNew).performClick()
        // The add button starts the new report screen for a result, which the shadow records.
        val started = shadowOf(reports).nextStartedActivityForResult
        val create = open(started.intent)
        val title = "Done ${System.nanoTime()}"
        create.type(R.id.createReportTitle, title)
        create.findViewById<View>(R.id.createReportDone).performClick()
        waitFor(30) { create.isFinishing }
        // Done sends the report with status New.
        assertEquals(Report.ReportStatus.New, myReports().single { it.title == title }.reportStatus)
        // Robolectric does not pass results between activities, so the create screen's result is
        // handed back here.
        shadowOf(reports).receiveResult(started.intent, shadowOf(create).resultCode, shadowOf(create).resultIntent)
        val message = app.getString(R.string.report_saved)
        // findViewsWithText matches any view whose text contains the message, ignoring case.
        waitFor(30) { ArrayList<View>().also { reports.window.decorView.findViewsWithText(it, message, View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty() }
    }

    @Test
    fun offlineReportIsKeptListedAsUnsentAndSentWithItsPhotoOnTheNextRefresh() {
        val title = "Offline ${System.nanoTime()}"
        // The block's last value, the ReportsActivity, comes back as reports.
        val reports = Backend.offline {
            // The photo file of the first report is gone by the next refresh, which still sends both reports.
            for (report in listOf("$title gone", title)) {
                val create = open()
                create.type(R.id.createReportTitle, report)
                // Offline, the title alone gets the report saved locally.
                waitFor(30) { create.newReportView.text(R.id.savedNotification) == app.getString(R.string.report_saved_locally) }
                create.pickPhoto()
                waitFor(30) { create.viewModel.report.attachments.isNotEmpty() }
                // Only the first report loses its photo file; the second keeps it.
                if (report != title) File(create.viewModel.report.attachments.single().url!!).delete()
            }
            startReports().also {
                it.tab(R.id.unsentReports)
                waitFor(30) { it.card(title) != null }
                // On the wall clock, a day ahead at most, so a stored time still holds after the device restarts.
                val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
                assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
                // The reminder is due within the next day on the wall clock.
                assertTrue(alarm.triggerAtMs in System.currentTimeMillis()..System.currentTimeMillis() + AlarmManager.INTERVAL_DAY)
            }
        }
        logIn()
        pullToRefresh(reports.findViewById(R.id.swipeRefreshLayout))
        // After the pull the second report is on the backend with one attachment, and the first
        // one arrives too, despite its missing photo.
        waitFor(30) { myReports().find { it.title == title }?.attachments?.size == 1 && myReports().any { it.title == "$title gone" } }
    }

    @Test
    fun reminderIsCancelledWithoutEditableReportsAndItsNotificationOpensTheUnsentTab() {
        logIn("sanne@example.nl")
        // This user has no editable reports, so the start below must cancel the reminder that is
        // set here.
        setPendingReportsAlarm(app, true)
        startReports()
        waitFor(30) { shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.isEmpty() }
        // Calls the receiver directly with no intent; exactly one notification must follow.
        AlarmReceiver().onReceive(app, null)
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // Starts the reports from the intent that the notification's PendingIntent holds; that
        // start must open the unsent tab.
        val unsent = startReports(shadowOf(notification.contentIntent).savedIntent)
        assertEquals(app.getString(R.string.unsent_reports), unsent.window.decorView.text(R.id.chevron))
    }

    @Test
    fun startingSendsAChangedPushStateToTheBackend() {
        // As the login screen does before the reports open.
        AppCenter.setNetworkRequestsAllowed(false)
        AppCenter.configure(app, "test")
        // get() blocks until the push client reports its state.
        val pushEnabled = Push.isEnabled().get()
        val preferences = injector.sharedPreferences()
        // Storing the opposite state makes the next start see a change to send.
        preferences.edit().putBoolean("push_notifications_enabled", !pushEnabled).apply()
        // A start while the backend is out of reach leaves the change to send on the next start.
        Backend.offline {
            startReports()
            // Waits a second of real time, not looper time, for the start's attempt to reach the
            // backend.
            Thread.sleep(1000)
            // The stored flag still differs, so the change is sent again on the next start.
            assertEquals(!pushEnabled, preferences.getBoolean("push_notifications_enabled", pushEnabled))
        }
        logIn()
        // Live backend state, read anew on each poll of waitFor below.
        val devices = Backend.state<Map<String, Map<String, Any>>>("devices")
        startReports()
        waitFor(30) { devices.values.any { it["email"] == "jan@example.nl" && it["pushEnabled"] == pushEnabled } }
        // Once the backend has the push state, the stored flag matches it.
        assertEquals(pushEnabled, preferences.getBoolean("push_notifications_enabled", !pushEnabled))
    }
}
