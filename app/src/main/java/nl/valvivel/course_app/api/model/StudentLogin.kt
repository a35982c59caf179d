/*
 * Holds a student login's three JSON string fields, each nullable and defaulting to null.
 */
package nl.valvivel.course_app.api.model

import com.squareup.moshi.Json

data class StudentLogin(
    @field:Json(name = "authorizationId")
    val authorizationId: String? = null,

    @field:Json(name = "deviceId")
    val deviceId: String? = null,

    @field:Json(name = "email")
    val email: String? = null
)
