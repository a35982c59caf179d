package nl.valvivel.course_app.api.model

import com.squareup.moshi.Json

/**
 * Device authorization response; the payload sits under the "result" key.
 */
class AuthorizeDeviceResult(
    @field:Json(name = "result") val authorizeResult: AuthorizeResult
)
