/*
 * Holds one answer option: its code, its text, and whether it is correct.
 */
package nl.valvivel.hse.quiz

class Answer(val code: String, val answerText: String, val isCorrect: Boolean)
