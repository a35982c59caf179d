/*
 * Fetches the user's course registrations on a coroutine and passes them to the caller's callback
 * as an ArrayList, raising the busy flag for the duration. HTTP 404 and 401 become specific error
 * codes; any other failure becomes UNKNOWN_ERROR.
 */
package nl.valvivel.hse.registrations.registrations

import java.net.HttpURLConnection
import kotlinx.coroutines.launch
import nl.valvivel.course_app.api.model.Registration
import nl.valvivel.hse.architecture.BaseViewModel
import nl.valvivel.hse.architecture.ErrorCodes
import retrofit2.HttpException
import timber.log.Timber

class MyRegistrationsViewModel : BaseViewModel() {
    fun getMyRegistrations(resultListener: (courses: ArrayList<Registration>) -> Unit) {
        showBusy.value = true
        launch {
            try {
                // If resultListener throws, the Throwable branch catches it and reports
                // UNKNOWN_ERROR even though the fetch worked.
                val courses = api.getCourseRegistrations().await()
                resultListener(ArrayList(courses))
            } catch (t: HttpException) {
                showBusy.value = false
                val errorCode = when (t.code()) {
                    HttpURLConnection.HTTP_NOT_FOUND -> ErrorCodes.ERROR_NO_COURSES_FOUND
                    HttpURLConnection.HTTP_UNAUTHORIZED -> ErrorCodes.ERROR_UNAUTHORIZED
                    else -> ErrorCodes.UNKNOWN_ERROR
                }
                error.value = errorCode
                Timber.e(t)
            } catch (t: Throwable) {
                error.value = ErrorCodes.UNKNOWN_ERROR
                Timber.e(t)
            }
            // Reached on every path, so the busy flag clears after success as well as failure.
            showBusy.value = false
        }
    }
}
