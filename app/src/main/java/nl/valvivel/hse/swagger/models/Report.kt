/*
 * Full report record: required email, title, visibility, type and status, with optional details,
 * location, attachments and id.
 */
package nl.valvivel.hse.swagger.models

data class Report(
        val email: String,
        val title: String,
        val isVisible: Boolean,
        val reportType: ReportType,
        val reportStatus: ReportStatus,
        val isDeleted: Boolean? = null,
        val description: String? = null,
        val coordinates: Coordinates? = null,
        val location: String? = null,
        val attachments: Array<Attachment>? = null,
        val id: String? = null,
        val publicReport: Boolean? = null,
        val type: String? = null) {

    /**
     * Kinds of report; each value repeats the constant's name.
     */
    enum class ReportType(val value: Any) {
        Danger("Danger"),
        Compliment("Compliment"),
        News("News"),
        Accident("Accident"),
        Complaint("Complaint"),
        Idea("Idea")
    }

    /**
     * Lifecycle states from Concept through Resolved, plus Deleted; a separate type from
     * ReportCreateVm.ReportStatus, which has the same constants.
     */
    enum class ReportStatus(val value: Any) {
        Concept("Concept"),
        New("New"),
        Pending("Pending"),
        Resolved("Resolved"),
        Deleted("Deleted")
    }
}
