/*
 * Base for the app's screens. It forwards a view model's error and busy LiveData to the abstract
 * onErrorOccurred and showBusy. When the build has no JWT login, it also asks ADAL on every resume
 * to renew the access token silently. The activity itself is the ADAL callback: a token is stored
 * in the shared AuthorizationRepository. A failure reports AUTH_ERROR and, if the device is online
 * and this is not already the login screen, swaps the current screen for LoginActivity.
 */
package nl.valvivel.hse.architecture

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.Observer
import com.greysonparrelli.permiso.PermisoActivity
import com.microsoft.aad.adal.AuthenticationCallback
import com.microsoft.aad.adal.AuthenticationContext
import com.microsoft.aad.adal.AuthenticationResult
import nl.valvivel.android.HseApp.BuildConfig
import nl.valvivel.hse.onboarding.LoginActivity
import nl.valvivel.hse.repositories.AuthorizationRepository

const val AUTHORITY = "https://login.microsoftonline.com/common/oauth2/token"
const val RESOURCE = "https://tenant.example/YOUR_RESOURCE_APP_ID"
const val CLIENT_ID = "YOUR_CLIENT_ID"
const val REDIRECT_URL = "android://app"

abstract class BaseActivity : PermisoActivity(), AuthenticationCallback<AuthenticationResult> {

    /**
     * Read while the activity is constructed, so the injector must already be set up by
     * BaseApplication.onCreate.
     */
    private val authorizationRepository: AuthorizationRepository = injector.authorizationRepository()

    /**
     * Created lazily, on first use in onResume, so it is not built during construction. The false
     * argument turns off ADAL's authority validation.
     */
    protected val authenticationContext: AuthenticationContext by lazy {
        AuthenticationContext(this, AUTHORITY, false)
    }

    fun setErrorHandler(viewModel: BaseViewModel) {
        // Observing with the activity as lifecycle owner stops the callbacks once it is destroyed.
        // A null error is shown as UNKNOWN_ERROR.
        viewModel.error.observe(this, Observer { error ->
            onErrorOccurred(error ?: ErrorCodes.UNKNOWN_ERROR)
        })
        viewModel.showBusy.observe(this, Observer {
            showBusy(it ?: false)
        })
    }

    override fun onResume() {
        super.onResume()
        if (!BuildConfig.HAS_JWT_LOGIN)
            authenticationContext.acquireTokenSilentAsync(
                RESOURCE, CLIENT_ID,
                null, this
            )
    }

    /**
     * A null result leaves the stored token unchanged.
     */
    override fun onSuccess(result: AuthenticationResult?) {
        if (result != null) {
            authorizationRepository.accessToken = result.accessToken
        }
    }

    override fun onError(exc: Exception?) {

        onErrorOccurred(ErrorCodes.AUTH_ERROR)

        val cm =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = cm.activeNetworkInfo
        val isConnected = netInfo != null && netInfo.isConnectedOrConnecting
        // When offline the user stays on the current screen. The login screen itself is never
        // relaunched.
        if (this is LoginActivity || !isConnected) return
        // Finishing first removes the failed screen from the back stack, so Back does not return
        // to it.
        finish()
        startActivity(Intent(this, LoginActivity::class.java))
    }

    fun closeKeyboard(view: View) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    abstract fun onErrorOccurred(error: ErrorCodes)

    abstract fun showBusy(busy: Boolean)
}
