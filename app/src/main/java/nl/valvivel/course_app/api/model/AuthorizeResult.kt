/*
 * Holds one device authorization record parsed from JSON. Only isValidated, id and deviceId are
 * non-nullable with no default; every other field is nullable and defaults to null.
 */
package nl.valvivel.course_app.api.model

import com.squareup.moshi.Json

data class AuthorizeResult(
    @field:Json(name = "validatedOn") val validatedOn: String? = null,
    @field:Json(name = "isValidated") val isValidated: Boolean,
    @field:Json(name = "os") val os: String? = null,
    @field:Json(name = "requestedOn") val requestedOn: String? = null,
    @field:Json(name = "id") val id: String,
    @field:Json(name = "deviceId") val deviceId: String,
    @field:Json(name = "email") val email: String? = null
)
