/*
 * Robolectric tests that drive ReportsActivity's slide-down menu: each test logs in, builds the
 * activity, clicks menu entries and then reads the views that the chosen tab puts in the
 * ViewPager's first child. Loads are asynchronous, so each read first waits with waitFor until the
 * expected text, row count or snackbar has appeared. Detail screens are built by the test from the
 * intent that the activity started, taken from its shadow. The certificates test changes the
 * backend's live state and restores it in a finally block, so later tests still see the original
 * list.
 */
package nl.valvivel.hse.reports

import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

import nl.cura.cursistenapp.R
import nl.valvivel.hse.Backend
import nl.valvivel.hse.resetSnackbars
import nl.valvivel.hse.architecture.injector
import nl.valvivel.hse.certificates.certificates.MyCertificatesDetailActivity
import nl.valvivel.hse.custom.HorizontalSwipeRefreshLayout
import nl.valvivel.hse.logIn
import nl.valvivel.hse.onboarding.LoginActivity
import nl.valvivel.hse.registrations.registrations.MyRegistrationsDetailActivity
import nl.valvivel.hse.waitFor

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

// A tall screen, so every list row is laid out.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class CourseMenuTest {
    @Before
    fun startBackend() {
        // Only read, not used; the value is thrown away and the step exists for the backend it
        // brings up before any activity makes requests.
        Backend.server
        resetSnackbars()
    }

    /**
     * Logs in first, with the default user unless another email is given, then builds the activity
     * through setup(), which takes it through create, start and resume and makes it visible.
     */
    private fun open(email: String = "jan@example.nl"): ReportsActivity {
        logIn(email)
        return Robolectric.buildActivity(ReportsActivity::class.java).setup().get()
    }

    /**
     * A missing id fails with an exception on .text rather than giving null, so a wrong id stops
     * the test at once.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * performClick runs the click listener synchronously, so the tab switch has started when this
     * returns.
     */
    private fun ReportsActivity.choose(id: Int) = findViewById<View>(id).performClick()

    /**
     * The tab content these tests read is the pager's first child, which is null until the adapter
     * has added a page.
     */
    private fun ReportsActivity.page() = findViewById<ViewPager>(R.id.viewPager).getChildAt(0) as ViewGroup?

    // The rows of the tab's list, once loaded and laid out.
    private fun ReportsActivity.rows(count: Int): List<View> {
        // Waits until the list holds exactly count items and the holder at count - 1 exists, so
        // the last row is bound; with count 3 it waits for itemCount 3 and a holder at position 2,
        // which the tall screen in @Config allows.
        waitFor { page()?.findViewById<RecyclerView>(R.id.recyclerView)?.run { adapter?.itemCount == count && findViewHolderForAdapterPosition(count - 1) != null } == true }
        val list = page()!!.findViewById<RecyclerView>(R.id.recyclerView)
        // The !! relies on the wait above, which has already seen the last holder.
        return (0 until count).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /**
     * Children come in the pager's child order, which need not match page order, so current()
     * finds the shown page by its position instead.
     */
    private val ViewPager.pages get() = (0 until childCount).map { getChildAt(it) }

    // The page the pager shows.
    private fun ViewPager.current() = pages.first { it.left - paddingLeft == scrollX }

    /**
     * Gives null when no snackbar is in the activity's view tree; the id belongs to the Material
     * library, not the app.
     */
    private fun ReportsActivity.snackbar() = findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    @Test
    fun menuSetsTabTitleAddButtonAndRefresh() {
        val activity = open()
        val chevron = activity.findViewById<CheckBox>(R.id.chevron)
        val menu = activity.findViewById<View>(R.id.menu)
        val content = activity.findViewById<HorizontalSwipeRefreshLayout>(R.id.swipeRefreshLayout)
        val add = activity.findViewById<FloatingActionButton>(R.id.addNew)
        // The menu header shows the logged-in email.
        assertEquals("jan@example.nl", activity.findViewById<View>(R.id.menuLayout).text(R.id.menuEmail))
        chevron.performClick()
        // Opening fades the menu fully in and moves the content down by exactly the height of the
        // menu layout.
        waitFor { menu.alpha == 1f && content.translationY == activity.findViewById<View>(R.id.menuLayout).height.toFloat() }
        chevron.performClick()
        // A second click reverses both: alpha 0 and no translation.
        waitFor { menu.alpha == 0f && content.translationY == 0f }
        chevron.performClick()
        // Each expected string joins four facts after choosing an entry: the chevron's text (the
        // tab title), whether the add button is shown or about to be, whether pull-to-refresh is
        // enabled, and whether the chevron is still checked; "All reports true true false" means
        // that tab shows the add button, allows a pull, and leaves the chevron unchecked.
        for ((id, expected) in listOf(R.id.menuMyCertificates to "My certificates false true false", R.id.menuAllReports to "All reports true true false",
                R.id.menuMyRegistrations to "My registrations false false false", R.id.menuStudentDetails to "My details false false false")) {
            activity.choose(id)
            assertEquals(expected, "${chevron.text} ${add.isOrWillBeShown} ${content.isEnabled} ${chevron.isChecked}")
        }
    }

    @Test
    fun studentDetailsAndQrCode() {
        val activity = open()
        // The details arrive asynchronously, so the fields are read only once the name has been
        // filled in.
        waitFor { activity.page()?.text(R.id.studentName) == "Jan Jansen" }
        val page = activity.page()!!
        assertEquals(listOf("Jan", "12-04-1985", "Bouwbedrijf Voorbeeld", "-", "Piet de Vries"),
                listOf(R.id.nickname, R.id.dateOfBirth, R.id.company, R.id.insertion, R.id.manager).map { page.text(it) })
        page.findViewById<View>(R.id.qrButton).performClick()
        val code = ShadowDialog.getLatestDialog().findViewById<ImageView>(R.id.qrCode)
        // The dialog's image is set after the dialog shows, so the drawable is awaited before it
        // is decoded.
        waitFor { code.drawable != null }
        val bitmap = (code.drawable as BitmapDrawable).bitmap
        // getPixels copies the ARGB ints row by row, with a stride of the bitmap's width, into an
        // array of width times height.
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        // ZXing turns the pixels into a luminance source, binarizes it and decodes the QR code;
        // decode throws if no code is found, and the text it gives must be a JSON object.
        val json = JSONObject(QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text)
        // Id and CompanyId compare as ints, the way JSONObject parses them, and the last element
        // only checks that DateOfBirth is present, not its value.
        assertEquals(listOf(1001, "Jan", "Jansen", "jan@example.nl", "Bouwbedrijf Voorbeeld", "J.", 501, true),
                listOf("Id", "Firstname", "Surname", "EmailAddress", "CompanyName", "Initials", "CompanyId").map { json.get(it) } + json.has("DateOfBirth"))
    }

    @Test
    fun registrationsFilterSwitchAndDetail() {
        val activity = open()
        activity.choose(R.id.menuMyRegistrations)
        assertEquals(listOf("Heftruck", "BHV Herhaling", "Veilig Werken op Hoogte"), activity.rows(3).map { it.text(R.id.title) })
        // Flipping the filter switch widens the list from the three rows above to five.
        activity.page()!!.findViewById<Switch>(R.id.filterSwitch).performClick()
        val rows = activity.rows(5)
        // The literals are Longs in Kotlin because 0xFF000000 and above exceed Int.MAX_VALUE;
        // toInt() keeps their bits, giving the signed ARGB ints that GradientDrawable reports.
        assertEquals(listOf(0xFFE0E0E0, 0xFFE0E0E0, 0xFFA5D6A7, 0xFFEF9A9A, 0xFFE0E0E0).map { it.toInt() },
                rows.map { (it.findViewById<View>(R.id.status).background as GradientDrawable).color!!.defaultColor })
        rows[1].performClick()
        // Robolectric does not start the next activity itself, so the test builds it from the
        // intent that the click recorded.
        val detail = Robolectric.buildActivity(MyRegistrationsDetailActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val pager = detail.findViewById<ViewPager>(R.id.pager)
        // The detail pager adds its pages after setup, so reading waits for the first one.
        waitFor { pager.childCount > 0 }
        // Fields come from the shown page; a page counts as shown when its left minus the padding
        // equals scrollX, so with no padding and pages 1080 px wide the second page is current at
        // scrollX 1080.
        assertEquals(listOf("BHV Herhaling", "BHV", "20-01-2027", "08:30 / 12:30", "Amersfoort", "Definitief"),
                listOf(R.id.courseName, R.id.templateName, R.id.date, R.id.timeFromTo, R.id.location, R.id.status).map { pager.current().text(it) })
    }

    // The PDF renderer is the stand-in in stubs/pdf: a plain page of the PDF's size.
    @Test
    fun certificatesListAndDetail() {
        val activity = open()
        activity.choose(R.id.menuMyCertificates)
        // The certificates tab lists two entries before the backend is changed below.
        val rows = activity.rows(2)
        assertEquals(listOf("BHV", "VCA Basis"), rows.map { it.text(R.id.title) })
        rows[0].performClick()
        val detail = Robolectric.buildActivity(MyCertificatesDetailActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val pager = detail.findViewById<ViewPager>(R.id.pager)
        // Both pages must exist and have hidden their loading spinners, so both PDF images are set
        // before the checks below.
        waitFor { pager.childCount == 2 && pager.pages.all { it.findViewById<ProgressBar>(R.id.loadingPdf).visibility == View.GONE } }
        val page = pager.current()
        assertEquals(listOf("BHV", "10-05-2021 / 10-05-2022"), listOf(page.text(R.id.certificateName), page.text(R.id.validPeriod)))
        // The status view shows on the current certificate's page and is gone on the other one.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(page, pager.pages.first { it != page }).map { it.findViewById<View>(R.id.status).visibility })
        // Both pages' bitmaps have the same fixed size, which the stub renderer gives.
        assertEquals(listOf(595 to 842, 595 to 842), pager.pages.map { (it.findViewById<ImageView>(R.id.pdfImage).drawable as BitmapDrawable).bitmap.run { width to height } })
        page.findViewById<ImageView>(R.id.pdfImage).performClick()
        val viewer = shadowOf(detail).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, "application/pdf"), listOf(viewer.action, viewer.type))
        // The viewer gets a content URI from the app's FileProvider under its cache path, not a
        // file path.
        assertTrue(viewer.data.toString().startsWith("content://nl.valvivel.android.HseApp.fileprovider/cache/"))

        // A pull on the tab loads the list again.
        @Suppress("UNCHECKED_CAST")
        val certificates = Backend.state<List<Map<String, Any>>>("students")
                .first { (it["details"] as Map<*, *>)["emailadres"] == "jan@example.nl" }["certificates"] as MutableList<Map<String, Any>>
        // The list from Backend.state is changed in place: a copy of the first certificate with
        // only its name replaced is appended, making three entries that the refreshed tab must
        // show.
        certificates.add(certificates[0] + ("name" to "EHBO"))
        // The finally block removes the added entry even when the assert fails, so other tests
        // still see two certificates.
        try {
            // pullToRefresh comes from ReportsTest in this package.
            pullToRefresh(activity.findViewById(R.id.swipeRefreshLayout))
            assertEquals(listOf("BHV", "VCA Basis", "EHBO"), activity.rows(3).map { it.text(R.id.title) })
        } finally {
            certificates.removeAt(2)
        }
    }

    @Test
    fun errorsShowTheirMessages() {
        // Another user, for whom both lists come back empty, as the snackbar texts below show.
        val activity = open("kees@example.nl")
        activity.choose(R.id.menuMyRegistrations)
        waitFor { activity.snackbar() == "No courses found" }
        activity.choose(R.id.menuMyCertificates)
        waitFor { activity.snackbar() == "No certificates found" }
        // Replacing the stored token makes the next request fail, which the details tab reports as
        // an authentication error.
        injector.authorizationRepository().accessToken = "wrong"
        activity.choose(R.id.menuStudentDetails)
        waitFor { activity.snackbar() == "Authentication failed" }
    }

    @Test
    fun startScreenAndLogout() {
        val start = open()
        start.choose(R.id.menuStartScreen)
        // Choosing the start screen finishes the activity and starts the login screen.
        assertTrue(start.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(start).nextStartedActivity.component!!.className)

        // A new activity is built without another logIn.
        val activity = Robolectric.buildActivity(ReportsActivity::class.java).setup().get()
        activity.choose(R.id.logoutLayout)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Do you want to log out?", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Confirming finishes the activity asynchronously, hence the wait.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { activity.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Mode 0 is MODE_PRIVATE; after logout none of the three login keys is stored.
        val stored = activity.getSharedPreferences("default-prefs", 0)
        assertEquals(listOf(false, false, false), listOf("access_token", "email", "authorisation_id").map { stored.contains(it) })
    }
}
