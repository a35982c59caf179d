/*
 * Describes one course registration, with JSON keys mapped onto different property names. Every
 * field is nullable. The date is a java.util.Date, which Moshi decodes only through a registered
 * adapter. The class is Serializable so instances can go through Java serialization.
 */
package nl.valvivel.course_app.api.model

import com.squareup.moshi.Json
import java.io.Serializable
import java.util.Date

data class Registration(
    @field:Json(name = "cursusNaam") val name: String? = null,
    @field:Json(name = "cursusSjabloonNaam") val templateName: String? = null,
    @field:Json(name = "lesdagDatum") val date: Date? = null,
    @field:Json(name = "lesdagTijdVan") val timeFrom: String? = null,
    @field:Json(name = "lesdagTijdTot") val timeUntil: String? = null,
    @field:Json(name = "lesDagLocaties") val location: String? = null,
    @field:Json(name = "inschrijvingStatus") val status: String? = null
) : Serializable
