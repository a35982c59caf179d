/*
 * Reads, writes and clears cached reports, including their JSON-converted attachment lists.
 */
package nl.valvivel.hse.room

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import nl.valvivel.hse.room.models.Report
import nl.valvivel.hse.swagger.models.Attachment

@Dao()
interface ReportsDao {
    /**
     * Accepts any number of reports. Rows that clash on the primary key are replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(vararg report: Report)

    /**
     * The LiveData re-emits the list, sorted by id, each time the reports table changes.
     */
    @Query("SELECT * FROM reports ORDER BY id ASC")
    fun load(): LiveData<List<Report>>

    /**
     * Returns a one-off snapshot with no ORDER BY, so row order is not fixed.
     */
    @Query("SELECT * FROM reports")
    fun loadSynchronous(): List<Report>

    /**
     * Returns null when no report matches.
     */
    @Query("SELECT * FROM reports WHERE id=:reportId LIMIT 1")
    fun load(reportId: String): Report?

    @Query("UPDATE reports SET attachments = :cachedAttachments WHERE id=:reportId")
    fun updateAttachments(reportId: String, cachedAttachments: List<Attachment>)

    /**
     * Empties only the reports table. The pending tables are untouched.
     */
    @Query("DELETE FROM reports")
    fun clear()
}
