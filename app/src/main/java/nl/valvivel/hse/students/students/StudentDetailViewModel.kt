/*
 * Fetches student details in a coroutine and passes them to a callback, toggling showBusy and
 * setting error on failure; onLogout starts false and turns true on doLogout.
 */
package nl.valvivel.hse.students.students

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.launch
import nl.valvivel.course_app.api.model.StudentDetailsResult
import nl.valvivel.hse.architecture.BaseViewModel
import nl.valvivel.hse.architecture.ErrorCodes
import retrofit2.HttpException
import timber.log.Timber

class StudentDetailViewModel : BaseViewModel() {

    val onLogout: MutableLiveData<Boolean> = MutableLiveData()

    init {
        onLogout.postValue(false)
    }

    fun doLogout() {
        onLogout.postValue(true)
    }

    fun getStudentDetails(resultListener: (StudentDetailsResult?) -> Unit) {
        showBusy.value = true

        launch {
            try {
                resultListener(api.getStudentDetails().await())
            } catch (e: HttpException) {
                showBusy.value = false
                // A 401 response maps to ERROR_UNAUTHORIZED; any other HTTP status maps to
                // UNKNOWN_ERROR.
                error.value = if (e.code() == 401) ErrorCodes.ERROR_UNAUTHORIZED else ErrorCodes.UNKNOWN_ERROR
                Timber.e(e)
            } catch (t: Throwable) {
                Timber.e(t)
                error.value = ErrorCodes.UNKNOWN_ERROR
            }

            // Reached after success or any caught exception, so busy is cleared either way.
            showBusy.value = false
        }
    }
}
