/*
 * Row in pendingReports keyed by a caller-supplied id. The description, latitude, longitude and
 * location fields may be null.
 */
package nl.valvivel.hse.room.models

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "pendingReports")
data class PendingReport (
    @PrimaryKey var id: String,
    var title: String,
    var description: String?,
    var latitude: Double?,
    var longitude: Double?,
    var location: String?,
    var status: String,
    var publicReport: Boolean,
    var type: String
)
