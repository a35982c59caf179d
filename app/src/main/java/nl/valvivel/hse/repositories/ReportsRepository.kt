/*
 * Keeps a local Room cache of reports in step with the remote API and exposes it as LiveData.
 * refreshReports fetches all reports or only the user's, marks Concept or New reports whose email
 * matches the signed-in email as editable, then replaces the cache with pending reports followed
 * by loaded ones. Observers of reports() see the saved result.
 */
package nl.valvivel.hse.repositories

import androidx.lifecycle.LiveData
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import nl.valvivel.hse.api.Api
import nl.valvivel.hse.room.ReportsDao
import nl.valvivel.hse.room.models.Report
import nl.valvivel.hse.swagger.models.Attachment
import nl.valvivel.hse.swagger.models.Report as SwaggerReport
import timber.log.Timber

@Suppress("SENSELESS_COMPARISON")
@Singleton
class ReportsRepository
@Inject constructor(
    private val api: Api,
    private val reportsDao: ReportsDao,
    private val authorizationRepository: AuthorizationRepository
) {

    fun reports(): LiveData<List<Report>> = reportsDao.load()

    fun clear() = reportsDao.clear()

    // Runs on the IO dispatcher. The API list, or the cached fallback, is merged with
    // pendingReports and handed to finished. If clearing or saving throws, errorHandler runs and
    // then finished receives null.
    suspend fun refreshReports(pendingReports: List<Report>, onlyMine: Boolean, finished: (List<Report>?) -> Unit, errorHandler: (Throwable) -> Unit) {
        coroutineScope {
            withContext(Dispatchers.IO) {
                try {
                    val loadedReports = try {
                        val reports = if (onlyMine) api.getMyReports().await() else api.getReports().await()
                        val sub = authorizationRepository.email
                        reports.map {
                            val r = Report(it)
                            if ((it.reportStatus == SwaggerReport.ReportStatus.Concept || it.reportStatus == SwaggerReport.ReportStatus.New) && it.email == sub) {
                                r.editable = true
                            }
                            r
                        }
                    } catch (e: Exception) {
                        // Fall back to the locally stored reports when loading fails, less the
                        // pending ones that an earlier refresh stored, as they are added below.
                        reportsDao.loadSynchronous().filter { stored -> pendingReports.none { it.id == stored.id } }
                    }
                    // Clearing first drops cached reports that the server no longer returns before
                    // the merged list is saved.
                    reportsDao.clear()
                    // Pending reports come first, newest last reversed, e.g. pending [A, B] with
                    // loaded [C] gives [B, A, C].
                    val reports = (pendingReports.reversed() + loadedReports)
                    reportsDao.save(*reports.toTypedArray())
                    // This callback runs on the IO dispatcher, not the main thread.
                    finished(reports)
                } catch (th: Throwable) {
                    Timber.e(th)
                    errorHandler(th)
                    finished(null)
                }
            }
        }
    }

    // Unlike refreshReports, this neither caches the result nor falls back, so API errors reach
    // the caller.
    suspend fun getMyReportsSync(): List<Report> {
        val sub = authorizationRepository.email
        return api.getMyReports().await().map {
            val r = Report(it)
            // Only Concept or New reports of the signed-in email are marked editable, as in
            // refreshReports.
            if ((it.reportStatus == SwaggerReport.ReportStatus.Concept || it.reportStatus == SwaggerReport.ReportStatus.New) && it.email == sub) {
                r.editable = true
            }
            r
        }
    }

    // Reads from the local cache only.
    fun getReport(reportId: String) = reportsDao.load(reportId)

    fun updateAttachments(reportId: String, cachedAttachments: List<Attachment>) =
        reportsDao.updateAttachments(reportId, cachedAttachments)
}
