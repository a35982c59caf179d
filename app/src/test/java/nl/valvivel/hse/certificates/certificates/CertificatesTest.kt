/*
 * Tests the certificate list adapter's order and empty placeholder, the pager's expired label,
 * parallel date parsing, and how the view model turns HTTP failures into ErrorCodes. The list and
 * pager checks need no network. The error test logs in against the local backend and then makes
 * its token invalid.
 */
package nl.valvivel.hse.certificates.certificates

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.squareup.moshi.Moshi

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.atomic.AtomicInteger

import kotlin.concurrent.thread

import nl.cura.cursistenapp.R
import nl.valvivel.hse.Backend
import nl.valvivel.hse.resetSnackbars
import nl.valvivel.hse.architecture.ErrorCodes
import nl.valvivel.hse.architecture.injector
import nl.valvivel.hse.dagger.DateAdapter
import nl.valvivel.hse.logIn
import nl.valvivel.hse.models.Certificate
import nl.valvivel.hse.waitFor

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CertificatesTest {
    @Before
    fun startBackend() {
        Backend.server
        resetSnackbars()
    }

    private fun day(date: String) = SimpleDateFormat("yyyy-MM-dd").parse(date)

    @Test
    fun listOldestFirstAndExpiredLabel() {
        val context = RuntimeEnvironment.getApplication()
        val list = MyCertificatesAdapter(MyCertificatesViewModel()).CertificatesAdapter()
        // The input is deliberately out of order; updateItems sorts oldest first and puts a
        // certificate without dateAcquired before the dated ones, as the next assertion expects.
        list.updateItems(listOf(Certificate(name = "2024", dateAcquired = day("2024-01-01")), Certificate(name = "undated"), Certificate(name = "2021", dateAcquired = day("2021-01-01"))))
        assertEquals(listOf("undated", "2021", "2024"), list.items.map { it.name })
        // With no items, the view type at position 0 must still yield the placeholder text view.
        list.updateItems(listOf())
        assertEquals("No certificates found", (list.onCreateViewHolder(FrameLayout(context), list.getItemViewType(0)).itemView as TextView).text)

        val now = System.currentTimeMillis()
        // validThru is one minute past, one minute ahead and absent; only the past one shows the
        // status label.
        val pages = CertificatesPagerAdapter(MyCertificatesViewModel(), arrayListOf(Certificate(validThru = Date(now - 60_000)), Certificate(validThru = Date(now + 60_000)), Certificate()))
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), (0..2).map { (pages.instantiateItem(FrameLayout(context), it) as View).findViewById<View>(R.id.status).visibility })
    }

    @Test
    fun datesReadOnSeveralThreadsAtOnceStayRight() {
        // As the network module reads responses: Moshi with the app's DateAdapter.
        val certificates = Moshi.Builder().add(DateAdapter()).build().adapter(Certificate::class.java)
        // Counts every parse that disagrees with a formatter private to each thread.
        val wrong = AtomicInteger()
        (1..8).map { day ->
            val date = "2021-05-0${day}T10:20:30"
            val expected = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(date)
            // The JSON field date lands in dateAcquired, as the comparison expects.
            thread { repeat(2000) { if (certificates.fromJson("""{"date":"$date"}""")!!.dateAcquired != expected) wrong.incrementAndGet() } }
        }.forEach { it.join() }
        assertEquals(0, wrong.get())
    }

    @Test
    fun httpErrorsMapToCodes() {
        logIn()
        val viewModel = MyCertificatesViewModel()
        // It starts non-null, so waiting for null proves the callback ran and delivered no file.
        var pdf: File? = File("unset")
        // Id 999 is expected not to exist, which must set ERROR_NO_CERTIFICATES_FOUND.
        viewModel.getCertificatePdf(RuntimeEnvironment.getApplication().cacheDir, 999) { pdf = it }
        waitFor { pdf == null }
        assertEquals(ErrorCodes.ERROR_NO_CERTIFICATES_FOUND, viewModel.error.value)
        // Overwriting the stored token makes the next request unauthorised.
        injector.authorizationRepository().accessToken = "wrong"
        viewModel.getCertificates { }
        waitFor { viewModel.error.value == ErrorCodes.ERROR_UNAUTHORIZED }
    }
}
