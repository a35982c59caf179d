/*
 * Gives each view model the API client, plus the error and busy LiveData that
 * BaseActivity.setErrorHandler observes. Each view model is also a coroutine scope that runs on
 * the main thread.
 */
package nl.valvivel.hse.architecture

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.microsoft.appcenter.analytics.Analytics
import java.util.HashMap
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

open class BaseViewModel : ViewModel(), CoroutineScope {
    val api = injector.api()
    val error = MutableLiveData<ErrorCodes>()
    val showBusy = MutableLiveData<Boolean>()

    /**
     * Catches uncaught exceptions only from launch-style coroutines in this scope. An exception
     * from async stays in its Deferred until awaited.
     */
    private val coroutineExceptionHandler =
        object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                // postValue is used so the error can be set from any thread.
                error.postValue(ErrorCodes.UNKNOWN_ERROR)
                Analytics.trackEvent(
                    "Exception occurred",
                    HashMap<String, String>().apply { this["exception"] = exception.toString() })
                println("Caught $exception with suppressed ${exception.suppressed?.contentToString()}")
            }
        }

    private var job: Job = Job()
    /**
     * The context is rebuilt on each access, but the job is always the same, so every coroutine
     * launched here belongs to one parent.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job + coroutineExceptionHandler

}
