/*
 * Records the given and correct answer for one question id; all fields are non-null.
 */
package nl.valvivel.hse.models

import com.squareup.moshi.Json

data class QuizAnswer(
    @Json(name = "questionId")
    val questionId: Int,

    @Json(name = "givenAnswer")
    val givenAnswer: String,

    @Json(name = "correctAnswer")
    val correctAnswer: String
)
