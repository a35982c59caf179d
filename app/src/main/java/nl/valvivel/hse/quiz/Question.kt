/*
 * Groups a question's id and text with its answer options.
 */
package nl.valvivel.hse.quiz

class Question(val id: Int, val question: String, val answers: List<Answer>)
