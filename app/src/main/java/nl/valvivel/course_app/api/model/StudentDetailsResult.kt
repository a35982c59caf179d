/*
 * Holds one student's personal, contact and employer record as Moshi reads it from JSON, with each
 * @field:Json annotation binding a JSON key to the English-named property below it. Every property
 * is nullable and defaults to null, so a key missing from the response leaves that property null
 * instead of failing, and callers must null-check each value they use.
 */
package nl.valvivel.course_app.api.model

import com.squareup.moshi.Json
import java.util.Date

/**
 * Being a data class, its equality and hashCode compare all twenty-six properties. Only id and
 * companyId are numeric, and dateOfBirth is a java.util.Date, which Moshi cannot decode unless a
 * Date adapter is added to its builder.
 */
data class StudentDetailsResult(

    @field:Json(name = "persoonID")
    val id: Int? = null,

    @field:Json(name = "geslacht")
    val gender: String? = null,

    @field:Json(name = "roepnaam")
    val name: String? = null,

    @field:Json(name = "achternaam")
    val lastName: String? = null,

    @field:Json(name = "emailadres")
    val email: String? = null,

    @field:Json(name = "geboorteDatum")
    val dateOfBirth: Date? = null,

    @field:Json(name = "bedrijfNaam")
    val company: String? = null,

    @field:Json(name = "afdeling")
    val department: String? = null,

    @field:Json(name = "voorletters")
    val initials: String? = null,

    @field:Json(name = "tussenvoegsel")
    val insertion: String? = null,

    @field:Json(name = "meisjesnaam")
    val maidenName: String? = null,

    @field:Json(name = "meisjesnaamTussenvoegsel")
    val maidenNameInsertion: String? = null,

    @field:Json(name = "titel")
    val title: String? = null,

    @field:Json(name = "geboortePlaats")
    val birthTown: String? = null,

    @field:Json(name = "adres")
    val address: String? = null,

    @field:Json(name = "postcode")
    val postalCode: String? = null,

    @field:Json(name = "plaats")
    val city: String? = null,

    @field:Json(name = "land")
    val country: String? = null,

    @field:Json(name = "telefoon")
    val phoneNumber: String? = null,

    @field:Json(name = "mobiel")
    val mobile: String? = null,

    @field:Json(name = "telefoonDoorkies")
    val extensionNumber: String? = null,

    @field:Json(name = "fax")
    val fax: String? = null,

    @field:Json(name = "functie")
    val function: String? = null,

    @field:Json(name = "personeelsnummer")
    val personnelNumber: String? = null,

    @field:Json(name = "manager")
    val manager: String? = null,

    @field:Json(name = "bedrijfID")
    val companyId: Int? = null

)
