/*
 * Saves edited reports and their photo attachments to Room first, then tries to push them to the
 * backend, so edits are kept when the network fails. updateReport stores a PendingReport.
 * submitReport then creates or updates that report on the server; on success it drops the pending
 * row, moves queued attachments from the temporary id to the server id and uploads them. Reports
 * the server has never seen carry an id with the TEMP_ID_ prefix, and uploads for them stay queued
 * until submitPendingReports replays the queue. Adding or deleting attachments also updates the
 * cached report in ReportsRepository.
 */
package nl.valvivel.hse.repositories

import java.io.File

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import nl.valvivel.hse.api.Api
import nl.valvivel.hse.architecture.injector
import nl.valvivel.hse.room.PendingAttachmentsDao
import nl.valvivel.hse.room.PendingReportsDao
import nl.valvivel.hse.room.models.PendingAttachment
import nl.valvivel.hse.room.models.PendingReport
import nl.valvivel.hse.room.models.Report
import nl.valvivel.hse.swagger.models.Attachment
import nl.valvivel.hse.swagger.models.Coordinates
import nl.valvivel.hse.swagger.models.Report as SwaggerReport
import nl.valvivel.hse.swagger.models.ReportCreateVm

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import timber.log.Timber

const val TEMP_ROOM_PREFIX = "TEMP_ID_"

// Prefix of ids of reports that exist only locally and are not yet known to the server
private const val TEMP_ID_PREFIX = "TEMP_ID_"

@Singleton
class PendingReportsRepository @Inject constructor(
    val api: Api,
    private val pendingReportsDao: PendingReportsDao,
    private val pendingAttachmentsDao: PendingAttachmentsDao,
    private val reportsRepository: ReportsRepository
) {

    /**
     * Reports with a blank title are not stored or sent; the report comes back unchanged.
     */
    suspend fun updateReport(
        report: Report,
        savedToServer: (Boolean) -> Unit
    ) = updateReport(false, report, savedToServer)

    /**
     * Returns the server's version of the report when the submit succeeds, otherwise the passed
     * report, which may now hold a temporary id; savedToServer is told which path was taken.
     * ignoreEmptyTitle lets addAttachment get an id for a report that has no title yet.
     */
    @Synchronized
    private suspend fun updateReport(
        ignoreEmptyTitle: Boolean,
        report: Report,
        savedToServer: (Boolean) -> Unit
    ): Report {
        val title = report.title.orEmpty()
        if (!ignoreEmptyTitle && title.isBlank()) {
            return report
        }
        if (report.id.isEmpty()) {
            // The id is set on the passed report itself; once sent, the returned report carries the
            // server's id instead.
            report.id = generateTempIdForRoom()
        }
        val pendingReport = PendingReport(
            report.id,
            title,
            report.description,
            report.latitude,
            report.longitude,
            report.location,
            report.status,
            report.publicReport,
            report.type
        )
        // Stored before the network call so the edit survives a failed submit; submitReport reads
        // the row back by id.
        pendingReportsDao.save(pendingReport)
        val reportedReport: SwaggerReport? = submitReport(pendingReport)
        return if (reportedReport != null) {
            savedToServer(true)
            pendingReportsDao.delete(pendingReport)
            val currentReport = Report(reportedReport)
            Timber.d("current report: $currentReport")
            currentReport
        } else {
            savedToServer(false)
            report
        }
    }

    /**
     * Example: when currentTimeMillis() returns 1234, the id is TEMP_ID_1234.
     */
    private fun generateTempIdForRoom() = "${TEMP_ID_PREFIX}${System.currentTimeMillis()}"

    @Synchronized
    private suspend fun submitReport(pendingReport: PendingReport): SwaggerReport? {
        // Uses the stored row rather than the argument and returns null if the row is already
        // gone, for example after an earlier successful submit.
        val report = pendingReportsDao.loadSingle(pendingReport.id) ?: return null

        return try {
            val title = report.title
            val description = report.description
            // Missing coordinates are sent as 0.0, 0.0.
            val coordinates =
                Coordinates(report.latitude ?: 0.0, report.longitude ?: 0.0)
            val publicReport = report.publicReport
            val location = report.location
            // valueOf throws for a stored name the enum lacks; the catch turns that into null, so
            // the report stays pending.
            val status = ReportCreateVm.ReportStatus.valueOf(report.status)
            val type = SwaggerReport.ReportType.valueOf(report.type)
            val reportedReport =
                if (pendingReport.id.startsWith(TEMP_ID_PREFIX)) {
                    api.createReport(
                        ReportCreateVm(
                            title,
                            type,
                            status,
                            description,
                            coordinates,
                            publicReport,
                            location
                        )
                    ).await()
                } else {
                    api.updateReport(
                        report.id,
                        ReportCreateVm(
                            title,
                            type,
                            status,
                            description,
                            coordinates,
                            publicReport,
                            location
                        )
                    ).await()
                }
            pendingReportsDao.delete(pendingReport)
            // Attachments must be moved to the server id before uploading; otherwise
            // submitPendingAttachment still sees the TEMP_ID_ prefix and skips them.
            pendingAttachmentsDao.updateReportId(pendingReport.id, reportedReport.id!!)
            submitPendingAttachmentsFor(reportedReport.id!!)
            reportedReport
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    /**
     * Tries each queued report, then returns the ones still queued, that is the failures, as
     * display reports.
     */
    suspend fun submitPendingReports() = withContext(Dispatchers.IO) {
        pendingReportsDao.load().forEach { pendingReport: PendingReport ->
            submitReport(pendingReport)
            submitAllPendingAttachments()
        }
        getPendingReports()
    }

    @Synchronized
    private suspend fun submitAllPendingAttachments() = pendingAttachmentsDao.load()
        .forEach { submitPendingAttachment(it) }

    /**
     * A failed upload is only logged; its row is not deleted, so it is retried on the next replay.
     */
    private suspend fun submitPendingAttachmentsFor(
        reportId: String
    ) = pendingAttachmentsDao.load(reportId)
        .forEach {
            val success = submitPendingAttachment(it)
            if (!success) {
                Timber.e("failed uploading report attachments for report $reportId")
            }
        }

    /**
     * Returns true only when both the server call and the removal of the queue row succeed; on
     * false the row stays queued. Uploads for reports with a temporary id are put off, and delete
     * entries need an attachmentId.
     */
    private suspend fun submitPendingAttachment(pendingAttachment: PendingAttachment): Boolean {
        val reportId = pendingAttachment.reportId
        val imagePath = pendingAttachment.imagePath
        if (!pendingAttachment.delete) {
            if (pendingAttachment.reportId.startsWith(TEMP_ID_PREFIX)) {
                return false
            } else {
                try {
                    // The whole file is read into memory and sent as the form part "file" with
                    // file name "image".
                    val multipartFileBody = MultipartBody.Part.createFormData(
                        "file", "image", RequestBody.create(
                            MediaType.parse("image/*"),
                            File(imagePath).readBytes()
                        )
                    )
                    api.addAttachment(reportId, multipartFileBody).await()
                } catch (e: Exception) {
                    Timber.e(e)
                    return false
                }
            }
        } else {
            try {
                val attachmentId = pendingAttachment.attachmentId!!
                api.deleteAttachment(reportId, attachmentId).await()
            } catch (e: Exception) {
                Timber.e(e)
                return false
            }
        }
        try {
            pendingAttachmentsDao.delete(pendingAttachment)
        } catch (e: Exception) {
            Timber.e(e)
            return false
        }
        return true
    }

    /**
     * Makes sure the report has an id, saving it even without a title, and queues the image for
     * upload. It then appends a placeholder Photo attachment, with an empty id and the local path,
     * to the cached report and returns that placeholder. The upload itself happens when the report
     * is submitted or the queue is replayed.
     */
    suspend fun addAttachment(
        report: Report,
        imagePath: String
    ) = withContext(Dispatchers.IO) {
        if (report.id.isEmpty()) {
            report.id = updateReport(
                true,
                report
            ) {}.id
        }
        // now, there is a generated ID, the server's once the report was sent
        val reportId = report.id
        pendingAttachmentsDao.save(PendingAttachment(reportId, imagePath))
        val serverReport = reportsRepository.getReport(reportId)
        val attachments =
            serverReport?.attachments?.toMutableList() ?: mutableListOf<Attachment>()
        val imageReportAttachment =
            Attachment("", Attachment.Type.Photo, imagePath, null, null)
        attachments.add(imageReportAttachment)
        reportsRepository.updateAttachments(reportId, attachments)
        imageReportAttachment
    }

    private fun getPendingAttachmentsFor(reportId: String): List<PendingAttachment> {
        return pendingAttachmentsDao.load(reportId)
    }

    suspend fun deleteAttachment(
        reportId: String,
        attachmentId: String,
        imagePathOrUrl: String?
    ) = withContext(Dispatchers.IO) {
        // A non-empty id means the attachment exists on the server, so it is removed from the
        // cache and a delete entry is queued and sent at once. An empty id means a local-only
        // image, whose queued upload is dropped by its path.
        if (attachmentId.isNotEmpty()) {
            val attachments = reportsRepository
                .getReport(reportId)?.attachments?.toMutableList() ?: mutableListOf()
            val indexToDelete = attachments.indexOfFirst { it.id == attachmentId }
            if (indexToDelete >= 0) {
                attachments.removeAt(indexToDelete)
            }
            reportsRepository.updateAttachments(reportId, attachments)
            pendingAttachmentsDao.save(
                PendingAttachment(
                    reportId = reportId,
                    attachmentId = attachmentId,
                    delete = true
                )
            )
            // do API call right now
            submitAllPendingAttachments()
        } else if (!imagePathOrUrl.isNullOrBlank())
            pendingAttachmentsDao.delete(imagePathOrUrl)
    }

    /**
     * Rebuilds display reports from the rows still queued and adds their queued images as Photo
     * attachments with empty ids.
     */
    private suspend fun getPendingReports(): List<Report> {
        return withContext(Dispatchers.IO) {
            pendingReportsDao.load().map { pendingReport ->
                val report = Report(pendingReport, injector.authorizationRepository().email!!)
                report.attachments = getPendingAttachmentsFor(pendingReport.id).map {
                    Attachment("", Attachment.Type.Photo, it.imagePath, null, it.description)
                }
                report
            }
        }
    }

}
