package nl.valvivel.course_app.api.model

import com.squareup.moshi.Json
import java.io.Serializable
import java.util.Date

/**
 * Moshi has no built-in Date adapter, so lesdagDatum needs one registered. Serializable, so every
 * field type must stay serializable.
 */
data class Registration(
    @Json(name = "cursusNaam") val name: String? = null,
    @Json(name = "cursusSjabloonNaam") val templateName: String? = null,
    @Json(name = "lesdagDatum") val date: Date? = null,
    @Json(name = "lesdagTijdVan") val timeFrom: String? = null,
    @Json(name = "lesdagTijdTot") val timeUntil: String? = null,
    @Json(name = "lesDagLocaties") val location: String? = null,
    @Json(name = "inschrijvingStatus") val status: String? = null
) : Serializable
