/*
 * Keeps the signed-in user's access token, email and backend authorisation id in
 * SharedPreferences. Each value is read once when the repository is built and then kept in the
 * property's field. Every setter queues the preference write with apply() and then updates the
 * field, so reads return the new value at once; clear() sets all three to null.
 */
package nl.valvivel.hse.repositories

import android.content.SharedPreferences

import javax.inject.Inject
import javax.inject.Singleton

private const val ACCESS_TOKEN = "access_token"
private const val NAME = "name"
private const val EMAIL = "email"
private const val AUTHORISATION_ID = "authorisation_id"

@Singleton
class AuthorizationRepository
@Inject constructor(private val sharedPreferences: SharedPreferences) {
    /**
     * The access token of the current user, or `null` when logged out.
     */
    var accessToken: String? = sharedPreferences.getString(ACCESS_TOKEN, null)
        set(value) {
            // Putting null removes the key, so after clear() a new instance reads null again.
            sharedPreferences.edit().putString(ACCESS_TOKEN, value).apply()
            field = value
        }

    @Suppress("unused")
    var email: String? = sharedPreferences.getString(EMAIL, null)
        set(value) {
            sharedPreferences.edit().putString(EMAIL, value).apply()
            field = value
        }

    /**
     * The ID from the backend of the current authorisation.
     */
    var authorisationId: String? = sharedPreferences.getString(AUTHORISATION_ID, null)
        set(authorisation_id) {
            sharedPreferences.edit().putString(AUTHORISATION_ID, authorisation_id).apply()
            field = authorisation_id
        }

    fun clear() {
        accessToken = null
        email = null
        authorisationId = null
    }
}
