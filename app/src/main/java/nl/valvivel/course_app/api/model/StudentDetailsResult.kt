package nl.valvivel.course_app.api.model

import com.squareup.moshi.Json
import java.util.Date

data class StudentDetailsResult(

    @Json(name = "persoonID")
    val id: Int? = null,

    @Json(name = "geslacht")
    val gender: String? = null,

    @Json(name = "roepnaam")
    val name: String? = null,

    @Json(name = "achternaam")
    val lastName: String? = null,

    @Json(name = "emailadres")
    val email: String? = null,

    @Json(name = "geboorteDatum")
    val dateOfBirth: Date? = null,

    @Json(name = "bedrijfNaam")
    val company: String? = null,

    @Json(name = "afdeling")
    val department: String? = null,

    @Json(name = "voorletters")
    val initials: String? = null,

    @Json(name = "tussenvoegsel")
    val insertion: String? = null,

    @Json(name = "meisjesnaam")
    val maidenName: String? = null,

    @Json(name = "meisjesnaamTussenvoegsel")
    val maidenNameInsertion: String? = null,

    @Json(name = "titel")
    val title: String? = null,

    @Json(name = "geboortePlaats")
    val birthTown: String? = null,

    @Json(name = "adres")
    val address: String? = null,

    @Json(name = "postcode")
    val postalCode: String? = null,

    @Json(name = "plaats")
    val city: String? = null,

    @Json(name = "land")
    val country: String? = null,

    @Json(name = "telefoon")
    val phoneNumber: String? = null,

    @Json(name = "mobiel")
    val mobile: String? = null,

    @Json(name = "telefoonDoorkies")
    val extensionNumber: String? = null,

    @field:Json(name = "fax")
    val fax: String? = null,

    @Json(name = "functie")
    val function: String? = null,

    @Json(name = "personeelsnummer")
    val personnelNumber: String? = null,

    @field:Json(name = "manager")
    val manager: String? = null,

    @Json(name = "bedrijfID")
    val companyId: Int? = null

)
