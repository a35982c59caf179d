/*
 * Describes a certificate template by id, name, validity and an external flag.
 */
package nl.valvivel.hse.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * Implements Serializable, so instances can go through Java serialization.
 */
data class CertificateTemplate (
    @Json(name = "id")
    val id: Int? = null,

    @Json(name = "name")
    val name: String? = null,

    @Json(name = "validity")
    val validity: Int? = null,

    @Json(name = "isExternal")
    val isExternal: Boolean? = null
)  : Serializable
