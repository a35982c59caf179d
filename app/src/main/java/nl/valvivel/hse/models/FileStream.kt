/*
 * Mirrors a stream's reported state: read, write, seek and timeout capabilities, timeouts, length
 * and current position.
 */
package nl.valvivel.hse.models

import com.squareup.moshi.Json

/**
 * All values are nullable Ints or Booleans that default to null.
 */
data class FileStream (
    @Json(name = "canRead")
    val canRead: Boolean? = null,

    @Json(name = "readTimeout")
    val readTimeout: Int? = null,

    @Json(name = "length")
    val length: Int? = null,

    @Json(name = "writeTimeout")
    val writeTimeout: Int? = null,

    @Json(name = "canWrite")
    val canWrite: Boolean? = null,

    @Json(name = "position")
    val position: Int? = null,

    @Json(name = "canSeek")
    val canSeek: Boolean? = null,

    @Json(name = "canTimeout")
    val canTimeout: Boolean? = null
)
