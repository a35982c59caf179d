/*
 * Persists reports waiting in the pendingReports table, keyed by their string id.
 */
package nl.valvivel.hse.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import nl.valvivel.hse.room.models.PendingReport

@Dao
interface PendingReportsDao {
    /**
     * Saving a report whose id already exists overwrites it rather than failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(pendingReport: PendingReport)

    @Delete
    fun delete(pendingReport: PendingReport)

    /**
     * Returns null when no pending report has this id.
     */
    @Query("SELECT * FROM pendingReports WHERE id=:id")
    fun loadSingle(id: String): PendingReport?

    @Query("SELECT * FROM pendingReports")
    fun load(): List<PendingReport>
}
