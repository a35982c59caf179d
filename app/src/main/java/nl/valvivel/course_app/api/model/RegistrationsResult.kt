/*
 * Wraps the registration list read from the "courseregistrations" key; the list is null when that
 * key is absent.
 */
package nl.valvivel.course_app.api.model

import com.squareup.moshi.Json
import java.io.Serializable

data class RegistrationsResult(
    @field:Json(name = "courseregistrations") val registrations: List<Registration>? = null
) : Serializable
