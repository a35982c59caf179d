/*
 * Moshi-parsed tag record: each field reads the JSON key of the same name and stays null when that
 * key is missing.
 */
package nl.valvivel.hse.models

import com.squareup.moshi.Json

data class Tag(
        @field:Json(name = "offset") val offset: Int? = null,
        @field:Json(name = "length") val length: Int? = null,
        @field:Json(name = "hasValue") val hasValue: Boolean? = null,
        @field:Json(name = "buffer") val buffer: String? = null,
        @field:Json(name = "value") val value: String? = null
)
