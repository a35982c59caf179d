/*
 * Declares the Room database with the three tables and exposes one DAO per table. Registering
 * Converters lets Attachment lists, such as reports.attachments, be stored as JSON.
 */
package nl.valvivel.hse.room

import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import nl.valvivel.hse.room.models.PendingAttachment
import nl.valvivel.hse.room.models.PendingReport
import nl.valvivel.hse.room.models.Report

@androidx.room.Database(
        entities = [Report::class, PendingReport::class, PendingAttachment::class],
        version = 1
)
@TypeConverters(Converters::class)
abstract class HSEDatabase : RoomDatabase() {
    abstract fun pendingReportsDao(): PendingReportsDao
    abstract fun pendingAttachmentsDao(): PendingAttachmentsDao
    abstract fun reportsDao(): ReportsDao
}
