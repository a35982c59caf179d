/*
 * Holds one certificate record that Moshi reads from and writes to JSON. Every field is nullable
 * and defaults to null, so keys missing from the JSON are allowed. Serializable lets it be put in
 * an Intent or Bundle extra.
 */
package nl.valvivel.hse.models

import com.squareup.moshi.Json

import java.io.Serializable
import java.util.Date

/**
 * JSON keys keep the server's spelling, including noFollowupUntill; only date (dateAcquired) and
 * personId (personID) map to different Kotlin names.
 */
data class Certificate(
        @field:Json(name = "id") val id: Int? = null,
        @field:Json(name = "name") val name: String? = null,
        @field:Json(name = "date") val dateAcquired: Date? = null,
        @field:Json(name = "validThru") val validThru: Date? = null,
        @field:Json(name = "certificateTemplate") val certificateTemplate: CertificateTemplate? = null,
        @field:Json(name = "enrolmentId") val enrolmentId: Int? = null,
        @field:Json(name = "personId") val personID: Int? = null,
        @field:Json(name = "externalNr") val externalNr: String? = null,
        @field:Json(name = "noFollowup") val noFollowup: Boolean? = null,
        @field:Json(name = "noFollowupReason") val noFollowupReason: String? = null,
        @field:Json(name = "noFollowupUntill") val noFollowupUntill: Date? = null,
        @field:Json(name = "dateSend") val dateSend: Date? = null,
        @field:Json(name = "datePrinted") val datePrinted: Date? = null
) : Serializable
