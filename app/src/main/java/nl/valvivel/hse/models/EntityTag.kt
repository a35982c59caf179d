/*
 * Holds an entity tag's weak flag and its nested tag value.
 */
package nl.valvivel.hse.models

import com.squareup.moshi.Json

data class EntityTag (
    @Json(name = "isWeak")
    val isWeak: Boolean? = null,

    @Json(name = "tag")
    val tag: Tag? = null
)
