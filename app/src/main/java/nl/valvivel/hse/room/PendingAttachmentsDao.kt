package nl.valvivel.hse.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import nl.valvivel.hse.room.models.PendingAttachment

@Dao
interface PendingAttachmentsDao {
    /**
     * REPLACE overwrites a row with the same key. A key of 0 makes Room generate a new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(pendingAttachment: PendingAttachment)

    @Delete
    fun delete(pendingAttachment: PendingAttachment)

    /**
     * Removes every row with this path, across all reports.
     */
    @Query("DELETE FROM pendingAttachments WHERE imagePath=:imagePath")
    fun delete(imagePath: String)

    @Query("SELECT * FROM pendingAttachments")
    fun load(): List<PendingAttachment>

    /**
     * Same filter as load(reportId), but only one row is mapped even when several match.
     */
    @Query("SELECT * FROM pendingAttachments WHERE reportId=:reportId")
    fun loadSingle(reportId: String): PendingAttachment

    @Query("SELECT * FROM pendingAttachments WHERE reportId=:reportId")
    fun load(reportId: String): List<PendingAttachment>

    /**
     * Moves all attachments under previousReportId to newReportId in one statement.
     */
    @Query("UPDATE pendingAttachments SET reportId=:newReportId WHERE reportId=:previousReportId")
    fun updateReportId(previousReportId: String, newReportId: String)
}
