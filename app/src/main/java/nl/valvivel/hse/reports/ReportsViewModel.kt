/*
 * Exposes the report list and a pending-work flag to the UI, using the busy and error signals from
 * BaseViewModel. refreshReports first submits queued pending reports, then asks the reports
 * repository to refresh. On success it checks whether any report is still editable and sets
 * hasPendingReports. Changing onlyMyReports clears the cached reports in the background, so a
 * refresh is needed to fill them again.
 */
package nl.valvivel.hse.reports

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import nl.valvivel.hse.architecture.BaseViewModel
import nl.valvivel.hse.architecture.ErrorCodes
import nl.valvivel.hse.architecture.injector
import nl.valvivel.hse.repositories.PendingReportsRepository
import nl.valvivel.hse.repositories.ReportsRepository
import nl.valvivel.hse.room.models.Report
import timber.log.Timber
import java.net.UnknownHostException

class ReportsViewModel : BaseViewModel() {

    /**
     * The setter starts the clear on the IO dispatcher and assigns the field right away, so the
     * clear may finish after the new value is already visible.
     */
    var onlyMyReports = false
        set(value) {
            launch { withContext(Dispatchers.IO) { reportsRepository.clear() } }
            field = value
        }

    val hasPendingReports = MutableLiveData<Boolean>()

    private val pendingReportsRepository: PendingReportsRepository = injector.pendingReportsRepository()
    private val reportsRepository: ReportsRepository = injector.reportsRepository()

    val reports: LiveData<List<Report>> by lazy {
        reportsRepository.reports()
    }

    fun refreshReports() {
        showBusy.postValue(true)

        launch {
            val pendingReports = pendingReportsRepository.submitPendingReports()
            // The submitted pending reports are passed along only in my-reports mode; otherwise
            // the refresh gets an empty list.
            reportsRepository.refreshReports(pendingReports.takeIf { onlyMyReports }.orEmpty(), onlyMyReports, { reports ->
                launch { checkForPendingReports(reports, pendingReports) }
                showBusy.postValue(false)
            }, {
                // Unknown-host failures, such as having no network, are only logged and raise no
                // error code.
                if (it !is UnknownHostException) {
                    error.postValue(ErrorCodes.UNKNOWN_ERROR)
                }

                Timber.e(it)
            })
        }
    }

    // Flags pending work when any of the user's reports or any pending report is still editable
    private suspend fun checkForPendingReports(list: List<Report>?, pendingReports: List<Report>) {
        async {
            try {
                // In my-reports mode the refreshed list already holds the user's reports, so the
                // synchronous lookup is skipped.
                val myReports = if (onlyMyReports) list else reportsRepository.getMyReportsSync()
                hasPendingReports.postValue((myReports?.find { it.editable }
                        ?: pendingReports.find { it.editable }) != null)
            } catch (t: Throwable) {
                Timber.e(t)
            }
        }.await()
    }
}
