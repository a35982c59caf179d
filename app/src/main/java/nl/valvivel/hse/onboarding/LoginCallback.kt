/*
 * Receives ADAL sign-in results for LoginActivity: success stores the token and user id, refreshes
 * device info and reveals reports, while failure shows the login UI. Screen changes are posted
 * with runOnUiThread.
 */
package nl.valvivel.hse.onboarding

import com.microsoft.aad.adal.AuthenticationCallback
import com.microsoft.aad.adal.AuthenticationResult
import timber.log.Timber

internal class LoginCallback(private val activity: LoginActivity) : AuthenticationCallback<AuthenticationResult> {

    override fun onSuccess(result: AuthenticationResult?) {
        Timber.d("login successful")

        // A null result is ignored, leaving the screen unchanged.
        result?.let { authenticationResult ->
            activity.authorizationRepository.accessToken = authenticationResult.accessToken
            activity.authorizationRepository.email = authenticationResult.userInfo.displayableId
            activity.preferencesRepository.checkDeviceInfoAndUpdateIfNecessary(true)
            activity.runOnUiThread { activity.showReports() }
        }
    }

    override fun onError(exc: Exception?) {
        Timber.d("login failed")
        activity.runOnUiThread { activity.showLogin() }
    }

}
