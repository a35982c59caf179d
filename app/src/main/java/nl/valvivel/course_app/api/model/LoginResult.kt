/*
 * Login response holding a token and its expiry, both nullable strings.
 */
package nl.valvivel.course_app.api.model

import com.squareup.moshi.Json

data class LoginResult(
    @field:Json(name = "expires") val expires: String? = null,
    @field:Json(name = "token") val token: String? = null
)
