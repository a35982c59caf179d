/*
 * Data for creating a report; unlike Report it has no email, id, visibility flag or attachments.
 */
package nl.valvivel.hse.swagger.models

import java.io.Serializable

data class ReportCreateVm(
        val title: String,
        val reportType: Report.ReportType,
        val reportStatus: ReportStatus,
        val description: String? = null,
        val coordinates: Coordinates? = null,
        val publicReport: Boolean? = null,
        val location: String? = null) {

    /**
     * Same constants as Report.ReportStatus but a separate type, unlike reportType, which reuses
     * Report's enum.
     */
    enum class ReportStatus(val value: Any) : Serializable {
        Concept("Concept"),
        New("New"),
        Pending("Pending"),
        Resolved("Resolved"),
        Deleted("Deleted")
    }
}
