/*
 * Holds the report being drafted and stores it through the pending reports repository. Each edit
 * to title, description, location, type or the public flag restarts a one-second delayed job, so a
 * burst of edits leads to a single updateReport call, which saves the report as a concept.
 * setReportAsFinal cancels any waiting job and saves with New status before calling back. The
 * repository's callback sets savedState to online or locally stored, and the use-current-location
 * choice is kept in shared preferences.
 */
package nl.valvivel.hse.createreport

import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import com.levibostian.shutter_android.builder.ShutterResultListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import nl.valvivel.hse.architecture.BaseViewModel
import nl.valvivel.hse.architecture.ErrorCodes
import nl.valvivel.hse.architecture.injector
import nl.valvivel.hse.repositories.PendingReportsRepository
import nl.valvivel.hse.room.models.Report
import nl.valvivel.hse.swagger.models.Attachment
import nl.valvivel.hse.swagger.models.ReportCreateVm
import timber.log.Timber

private const val PREF_USE_CURRENT_LOCATION = "use_current_location"
/**
 * Delay in milliseconds between the last edit and the store.
 */
private const val STORE_DELAY = 1000L

class CreateReportViewModel: BaseViewModel() {
    /**
     * The waiting delayed store, replaced on each edit so that at most one store is pending.
     */
    private var updateJob: Job? = null

    var shutterResultListener: ShutterResultListener? = null

    internal val pendingReportsRepository = injector.pendingReportsRepository()
    private val sharedPreferences = injector.sharedPreferences()

    /**
     * Replaced by the repository's result on each update, so later edits apply to the returned
     * instance.
     */
    internal var report = Report()

    var title: String?
        get() = report.title
        set(value) {
            report.title = value
            storeReportAfterTimeout()
        }

    var description: String?
        get() = report.description
        set(value) {
            report.description = value
            storeReportAfterTimeout()
        }

    var location: String?
        get() = report.location
        set(value) {
            report.location = value
            storeReportAfterTimeout()
        }

    var reportType: String
        get() = report.type
        set(value) {
            report.type = value
            storeReportAfterTimeout()
        }

    val attachments = MutableLiveData<List<Attachment>>()

    val useCurrentLocation = MutableLiveData<Boolean>()

    val publicReport = MutableLiveData<Boolean>()

    init {
        // Defaults to true when the preference was never written.
        // Set at once, so the activity's onCreate reads the stored choice for its switch.
        useCurrentLocation.value = sharedPreferences.getBoolean(PREF_USE_CURRENT_LOCATION, true)
    }

    val savedState = MutableLiveData<SavedState>()

    private fun storeReportAfterTimeout() {
        // Cancelling the earlier job restarts the delay: edits at 0 ms and 400 ms lead to one
        // store at about 1400 ms.
        updateJob?.cancel()
        updateJob = async{
            delay(STORE_DELAY)
            updateReport()
        }
    }

    fun isReportStoredAsConcept(onIsStored: (Boolean) -> Unit) {
        // NOT_SAVED or a savedState that was never set gives false.
        onIsStored(savedState.value == SavedState.SAVED_ONLINE || savedState.value == SavedState.SAVED_LOCALLY)
    }

    fun setReportAsFinal(onFinished: () -> Unit) {
        // Cancel first so that a delayed concept store cannot run afterwards and overwrite the New
        // status.
        this.updateJob?.cancel()
        launch {
            updateReport(true)
            onFinished()
        }
    }

    internal suspend fun updateReport(completed: Boolean = false) = withContext(Dispatchers.IO) {
        // The status is stored as the enum constant's name string.
        report.status = (if (completed) ReportCreateVm.ReportStatus.New else ReportCreateVm.ReportStatus.Concept).name

        // An unset publicReport value counts as not public.
        report.publicReport = publicReport.value ?: false

        Timber.d("UPDATING! => %s %s %s", report.title, report.description, report.location)

        // The callback can run off the main thread, so savedState is set with postValue.
        report = pendingReportsRepository.updateReport(report) {isStored ->
            Timber.d("Report ${report.id} stored? $isStored")
            savedState.postValue(if (isStored) SavedState.SAVED_ONLINE else SavedState.SAVED_LOCALLY)
        }
    }

    fun setUseCurrentLocation(enable: Boolean) {
        // apply() writes the preference in the background, and the LiveData carries the new value
        // for observers.
        sharedPreferences.edit().putBoolean(PREF_USE_CURRENT_LOCATION, enable).apply()
        useCurrentLocation.postValue(enable)
    }

    fun setUsePublicReport(enable: Boolean) {
        publicReport.postValue(enable)
        // The public flag lives only in LiveData until updateReport copies it into the report.
        storeReportAfterTimeout()
    }

    fun onAddAttachment(imagePath: String) {
        launch {
            showBusy.postValue(true)
            // Taking the report before the suspending call puts the attachment on that instance
            // even if report is replaced in the meantime.
            val currentReport = report
            val currentAttachments = report.attachments ?: listOf()
            val attachment = pendingReportsRepository.addAttachment(report, imagePath)
            currentReport.attachments = currentAttachments + attachment
            showBusy.postValue(false)
        }
    }

    fun onDeleteAttachment(attachment: Attachment, onFinished: (Report) -> Unit) {
        launch {
            // Local removal runs before the busy indicator and outside the try, so the catch below
            // does not cover it.
            pendingReportsRepository.deleteAttachment(report.id, attachment.id, attachment.url)

            showBusy.postValue(true)
            try {
                api.deleteAttachment(report.id, attachment.id).await()
                val swagReport = api.getReport(report.id).await()
                onFinished(Report(swagReport))
            } catch (e: Exception) {
                // Any failure in the remote delete or the refetch posts AUTH_ERROR and skips
                // onFinished.
                error.postValue(ErrorCodes.AUTH_ERROR)
                Timber.e(e)
            }
            showBusy.postValue(false)
        }
    }

    fun setReport(report: Report) {
        // Swaps in the given report without storing it and publishes its attachments.
        this.report = report
        this.attachments.postValue(report.attachments)
    }

    /**
     * Save progress of the draft, as set by updateReport's callback.
     */
    enum class SavedState {
        NOT_SAVED,
        SAVED_LOCALLY,
        SAVED_ONLINE
    }
}
