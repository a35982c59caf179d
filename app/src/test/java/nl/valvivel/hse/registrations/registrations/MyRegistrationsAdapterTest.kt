/*
 * Tests the registrations adapter's status filter, order and empty placeholder, and that a refused
 * request sets ERROR_UNAUTHORIZED and ends the busy state.
 */
package nl.valvivel.hse.registrations.registrations

import android.widget.FrameLayout
import android.widget.TextView

import java.text.SimpleDateFormat

import nl.valvivel.course_app.api.model.Registration
import nl.valvivel.hse.Backend
import nl.valvivel.hse.architecture.ErrorCodes
import nl.valvivel.hse.architecture.injector
import nl.valvivel.hse.waitFor

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MyRegistrationsAdapterTest {
    @Before
    fun startBackend() {
        Backend.server
    }

    private fun day(date: String) = SimpleDateFormat("yyyy-MM-dd").parse(date)

    @Test
    fun filterKeepsListedStatusesNewestFirst() {
        val list = MyRegistrationsAdapter(MyRegistrationsViewModel()).RegistrationsAdapter()
        list.updateItems(arrayListOf(Registration("old", status = "Wachtlijst", date = day("2024-01-01")), Registration("undated", status = "Voorlopig"),
                Registration("passed", status = "Behaald", date = day("2026-01-01")), Registration("new", status = "DEFINITIEF", date = day("2025-01-01")),
                Registration("unknown")))
        // With filtering on, only the Wachtlijst, Voorlopig and DEFINITIEF rows stay, newest first
        // with the undated one last.
        assertEquals(listOf("new", "old", "undated"), list.visibleItems.map { it.name })
        list.showFilteredItems = false
        // With filtering off, all five rows show in the same order, and the row without a status
        // comes last.
        assertEquals(listOf("passed", "new", "old", "undated", "unknown"), list.visibleItems.map { it.name })

        // Only statuses outside the filter: one row, the placeholder.
        list.showFilteredItems = true
        list.updateItems(arrayListOf(Registration("cancelled", status = "Geannuleerd")))
        // When every status is filtered out, one row remains: the placeholder.
        assertEquals(1, list.itemCount)
        assertEquals("No courses found", (list.onCreateViewHolder(FrameLayout(RuntimeEnvironment.getApplication()), list.getItemViewType(0)).itemView as TextView).text)
    }

    @Test
    fun unauthorizedMapsToItsCode() {
        // A wrong token makes the backend refuse the request.
        injector.authorizationRepository().accessToken = "wrong"
        val viewModel = MyRegistrationsViewModel()
        viewModel.getMyRegistrations { }
        // Both conditions are awaited together, so the error must be set and busy must be cleared.
        waitFor { viewModel.error.value == ErrorCodes.ERROR_UNAUTHORIZED && viewModel.showBusy.value == false }
    }
}
