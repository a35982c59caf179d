/*
 * Room entity for the reports table, also Serializable, so it can be passed whole wherever a
 * Serializable is accepted. Two secondary constructors, hidden from Room by @Ignore, build it from
 * the server's report model or from a locally pending report; Room uses the primary constructor
 * with its defaults.
 */
package nl.valvivel.hse.room.models

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

import java.io.Serializable

import nl.valvivel.hse.swagger.models.Attachment
import nl.valvivel.hse.swagger.models.Report as SwaggerReport

/**
 * A report as the app keeps and shows it. id is "" until the report is stored; a new report starts
 * as a Concept of the first report type.
 */
@Entity(tableName = "reports")
data class Report(
    @PrimaryKey var id: String = "",
    var title: String? = null,
    var description: String? = null,
    var location: String? = null,
    var type: String = SwaggerReport.ReportType.Compliment.name,
    var status: String = SwaggerReport.ReportStatus.Concept.name,
    var email: String? = null,
    var publicReport: Boolean = false,
    var latitude: Double? = null,
    var longitude: Double? = null,
    var attachments: List<Attachment> = emptyList(),
    var editable: Boolean = false
) : Serializable {

    /**
     * A null id becomes "", a null publicReport becomes false, and missing coordinates leave
     * latitude and longitude null; editable keeps its default of false.
     */
    @Ignore
    constructor(report: SwaggerReport) : this(
        report.id.orEmpty(), report.title, report.description, report.location, report.reportType.name,
        report.reportStatus.name, report.email, report.publicReport ?: false, report.coordinates?.latitude,
        report.coordinates?.longitude, report.attachments?.toList().orEmpty()
    )

    /**
     * Attachments stay empty, editable is true, and the email comes from the caller rather than
     * from the pending report.
     */
    @Ignore
    constructor(pendingReport: PendingReport, email: String) : this(
        pendingReport.id, pendingReport.title, pendingReport.description, pendingReport.location, pendingReport.type,
        pendingReport.status, email, pendingReport.publicReport, pendingReport.latitude, pendingReport.longitude,
        editable = true
    )
}
