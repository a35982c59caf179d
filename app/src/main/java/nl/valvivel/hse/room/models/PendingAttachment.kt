/*
 * Row in pendingAttachments tied to a report through reportId. A key of 0 lets Room autogenerate
 * it on insert.
 */
package nl.valvivel.hse.room.models

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "pendingAttachments")
data class PendingAttachment(
        var reportId: String,
        val imagePath: String = "",
        var attachmentId: String? = null,
        val description: String? = null,
        val delete: Boolean = false,
        @PrimaryKey(autoGenerate = true) var key: Int = 0
)
