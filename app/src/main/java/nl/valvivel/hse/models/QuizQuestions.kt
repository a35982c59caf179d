/*
 * One quiz question: id, text, three options and the answer, none nullable.
 */
package nl.valvivel.hse.models

import com.squareup.moshi.Json

/**
 * A, B and C map lower-case JSON keys through field-targeted annotations.
 */
data class QuizQuestions (
    @field:Json(name = "a")
    val A: String,

    @Json(name = "answer")
    val answer: String,

    @field:Json(name = "b")
    val B: String,

    @field:Json(name = "c")
    val C: String,

    @Json(name = "question")
    val question: String,

    @Json(name = "id")
    val id: Int
)
