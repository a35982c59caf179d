/*
 * Award name and time span; each nullable field maps to a same-named JSON key through Moshi.
 */
package nl.valvivel.hse.swagger.models

import com.squareup.moshi.Json
import java.util.Date

data class Award(

        @Json(name = "startTime")
        val startTime: Date? = null,

        @Json(name = "endTime")
        val endTime: Date? = null,

        @Json(name = "awardName")
        val awardName: String? = null
)
