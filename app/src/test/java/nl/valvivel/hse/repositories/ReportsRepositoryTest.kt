/*
 * Robolectric tests of ReportsRepository.refreshReports, which takes locally pending reports and a
 * flag for listing only the user's own, and hands its list to a success callback. refresh() runs
 * it in runBlocking and returns what that callback got; the failure callback is an empty lambda,
 * so the !! fails the test if no list came.
 */
package nl.valvivel.hse.repositories

import kotlinx.coroutines.runBlocking
import nl.valvivel.hse.*
import nl.valvivel.hse.architecture.injector
import nl.valvivel.hse.reports.createReport
import nl.valvivel.hse.room.models.Report
import nl.valvivel.hse.swagger.models.ReportCreateVm.ReportStatus
import org.junit.Assert.assertEquals
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReportsRepositoryTest {
    private fun refresh(pending: List<Report>, onlyMine: Boolean): List<Report> {
        var reports: List<Report>? = null
        runBlocking { injector.reportsRepository().refreshReports(pending, onlyMine, { reports = it }, {}) }
        return reports!!
    }

    @Test
    fun pendingReportsComeFirstLastQueuedFirstAndOnlyOwnConceptOrNewReportsAreEditable() {
        Backend.server
        logIn()
        val id = System.nanoTime()
        for (status in listOf(ReportStatus.Concept, ReportStatus.New, ReportStatus.Resolved)) createReport("$status $id", status)
        val mine = refresh(listOf(Report("TEMP_ID_1", "first"), Report("TEMP_ID_2", "second")), true)
        // Pending reports lead the list, in reverse: the one queued last comes first.
        assertEquals(listOf("second", "first"), mine.take(2).map { it.title })
        // Of the user's own reports, Concept and New are editable and Resolved is not.
        assertEquals(mapOf("Concept $id" to true, "New $id" to true, "Resolved $id" to false),
                mine.filter { it.title!!.endsWith("$id") }.associate { it.title to it.editable })
        logIn("sanne@example.nl")
        // Another user sees the same concept in the full list, but not as editable.
        assertEquals(listOf(false), refresh(listOf(), false).filter { it.title == "Concept $id" }.map { it.editable })
    }

    @Test
    fun offlineTheStoredListComesBackWithEachPendingReportOnce() {
        Backend.server
        logIn()
        val pending = listOf(Report("TEMP_ID_1", "first"))
        val online = refresh(pending, true)
        // Offline, the refresh gives back a list equal to the online one, so the pending report is
        // in it exactly once.
        Backend.offline { assertEquals(online, refresh(pending, true)) }
    }
}
