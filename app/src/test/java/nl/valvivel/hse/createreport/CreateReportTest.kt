/*
 * Drives CreateReportActivity against the local backend. The tests cover autosave timing, blank
 * titles, location filled through a shadowed geocoder, a photo picked before the report exists,
 * and editing an own report opened from the reports list. Top-level helpers type into
 * newReportView and pick a gallery photo by feeding a result back to the activity. Tests check
 * what the server stored through myReports. setUp logs in first, so every request has a session.
 */
package nl.valvivel.hse.createreport

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.*
import android.net.Uri
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import java.io.ByteArrayInputStream
import java.util.Locale
import nl.cura.cursistenapp.R
import nl.valvivel.hse.*
import nl.valvivel.hse.reports.*
import nl.valvivel.hse.swagger.models.*
import nl.valvivel.hse.swagger.models.ReportCreateVm.ReportStatus
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*

internal fun open(intent: Intent? = null): CreateReportActivity = Robolectric.buildActivity(CreateReportActivity::class.java, intent).setup().get()

/**
 * setText fires the field's text watchers as typing would, but without key events.
 */
internal fun CreateReportActivity.type(id: Int, text: String) = newReportView.findViewById<TextView>(id).setText(text)

internal val CreateReportActivity.list get() = findViewById<RecyclerView>(R.id.createReportRecyclerView)

/** Taps the add row and picks a photo from the gallery. */
internal fun CreateReportActivity.pickPhoto() {
    // Granted first, so the tap below can start the picker activity that is read back at the end.
    shadowOf(application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    // Position 0 is the add row; scrolling and idling lay it out so its view holder exists.
    list.scrollToPosition(0)
    idle()
    list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
    idle()
    val uri = Uri.parse("content://media/external/images/media/1")
    // Reading the picked uri yields the png bytes, so the activity gets a real image.
    shadowOf(contentResolver).registerInputStream(uri, ByteArrayInputStream(png))
    // Delivers RESULT_OK with the uri to the request the activity just started.
    shadowOf(this).receiveResult(shadowOf(this).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
}

/** The device's geocoder: every place is Dorpsstraat 1. */
@Implements(Geocoder::class)
class AddressGeocoder {
    /**
     * Ignores the coordinates and maxResults and returns one address with a single line.
     */
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int) = listOf(Address(Locale.US).apply { setAddressLine(0, "Dorpsstraat 1, Utrecht") })
}

@RunWith(RobolectricTestRunner::class)
class CreateReportTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Backend.server
        resetSnackbars()
        logIn()
    }

    /**
     * Empty until a save succeeds, then the report_saved string.
     */
    private fun CreateReportActivity.saved() = newReportView.text(R.id.savedNotification)

    @Test
    fun blankTitleSavesNothingAndTypingSavesOneSecondAfterTheLastKeystroke() {
        // The server-side count before the test, so it can show that nothing new was created.
        val before = myReports().size
        val report = open()
        report.type(R.id.createReportDescription, "Board missing")
        report.type(R.id.createReportTitle, " ")
        // With a whitespace-only title, nothing is saved within two seconds and the server count
        // is unchanged.
        idle(2000)
        assertEquals(listOf("", before), listOf(report.saved(), myReports().size))
        val title = "Scaffold ${System.nanoTime()}"
        report.type(R.id.createReportTitle, title)
        // Each change comes 900 ms after the last, under the one-second delay. At 1800 ms after
        // the title the label must still be empty, so the spinner and switch changes are expected
        // to restart the delay.
        idle(900)
        report.newReportView.findViewById<Spinner>(R.id.createReportType).setSelection(1)
        report.newReportView.findViewById<Switch>(R.id.publicSwitch).performClick()
        idle(900)
        assertEquals("", report.saved())
        waitFor(30) { report.saved() == app.getString(R.string.report_saved) }
        // Spinner index 1 is the Danger type, matching both the drawable and the server's
        // reportType.
        assertEquals(R.drawable.danger, shadowOf(report.newReportView.findViewById<ImageView>(R.id.typeImage).drawable).createdFromResId)
        val sent = myReports().single { it.title == title }
        assertEquals(listOf("Board missing", Report.ReportType.Danger, Report.ReportStatus.Concept, true),
                listOf(sent.description, sent.reportType, sent.reportStatus, sent.publicReport))
    }

    @Test
    @Config(shadows = [AddressGeocoder::class])
    fun currentLocationFillsTheLocationAndTheChoiceIsKeptForTheNextReport() {
        // The permission and an enabled GPS provider let the activity take the simulated fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = app.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val report = open()
        idle()
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 52.09; longitude = 5.12 })
        // The address line comes from AddressGeocoder, whatever the coordinates.
        waitFor(30) { report.newReportView.text(R.id.createReportLocation) == "Dorpsstraat 1, Utrecht" }
        // Switching location off is stored, so a newly opened activity starts with the switch off.
        report.newReportView.findViewById<Switch>(R.id.useLocationSwitch).performClick()
        idle()
        assertFalse(open().newReportView.findViewById<Switch>(R.id.useLocationSwitch).isChecked)
    }

    @Test
    fun photoPickedBeforeTheTitleShowsAtOnceAndIsUploadedToTheOneReportOnceItHasAServerId() {
        val before = myReports().size
        val report = open()
        report.pickPhoto()
        // Three rows appear at once, before any upload has finished.
        assertEquals(3, report.list.adapter!!.itemCount)
        // The title is typed once the photo's report has its server id, when the view model is no longer busy.
        waitFor(30) { myReports().size == before + 1 && report.viewModel.showBusy.value == false }
        val title = "Photo ${System.nanoTime()}"
        report.type(R.id.createReportTitle, title)
        // The photo must end up as the one attachment of the titled report.
        waitFor(30) { myReports().find { it.title == title }?.attachments?.size == 1 }
        // The count is still one higher, so the photo's report and the titled report are the same.
        assertEquals(before + 1, myReports().size)
    }

    @Test
    fun ownReportOpensFromItsCardWithItsPhotoAndSwipingThePhotoDeletesItOnTheServer() {
        val title = "Edit ${System.nanoTime()}"
        // Seeds a report with status New and a photo on the server.
        createReport(title, ReportStatus.New, photo = true)
        val reports = startReports()
        reports.tab(R.id.menuMyReports)
        waitFor(30) { reports.card(title) != null }
        reports.card(title)!!.performClick()
        // Opens the editor from the intent the card click started.
        val report = open(shadowOf(reports).nextStartedActivityForResult.intent)
        assertEquals(listOf(title, "Board missing", "Hall 3"),
                listOf(R.id.createReportTitle, R.id.createReportDescription, R.id.createReportLocation).map { report.newReportView.text(it) })
        report.list.scrollToPosition(1)
        idle()
        assertEquals(3, report.list.adapter!!.itemCount)
        val photo = report.list.findViewHolderForAdapterPosition(1)!!.itemView
        // A horizontal drag across the full width at the photo row's height, which the list treats
        // as a swipe.
        drag(report.list, 10f, photo.top + 50f, report.list.width - 10f, photo.top + 50f)
        idle(1000)
        // The row is removed locally first; the server deletion is awaited next.
        assertEquals(2, report.list.adapter!!.itemCount)
        waitFor(30) { myReports().single { it.title == title }.attachments!!.isEmpty() }
    }
}
