/*
 * Loads quiz questions from the API and publishes one randomly picked question at a time through
 * currentQuestion. It also reports each answer the user picks. refresh must finish before
 * getNextQuestion can publish anything. Each published question has answers A, B and C, and the
 * one whose code equals the stored answer letter is marked correct.
 */
package nl.valvivel.hse.quiz

import androidx.lifecycle.MutableLiveData

import kotlinx.coroutines.launch

import nl.valvivel.android.HseApp.BuildConfig
import nl.valvivel.hse.architecture.BaseViewModel
import nl.valvivel.hse.models.QuizAnswer
import nl.valvivel.hse.models.QuizQuestions

class QuizViewModel : BaseViewModel() {
    val currentQuestion = MutableLiveData<Question>()
    private var questions: List<QuizQuestions>? = null

    fun refresh() {
        // In builds without a course menu, no questions are loaded, so questions stays null and
        // nothing is ever published.
        if (BuildConfig.HAS_COURSE_MENU.not()) return

        launch {
            questions = api.quizQuestions()
            getNextQuestion()
        }
    }

    fun getNextQuestion() {
        // Does nothing until refresh has loaded questions, or when there are none. A random pick
        // may repeat the previous question.
        questions?.randomOrNull()?.let { question ->
            currentQuestion.value = Question(
                id = question.id,
                question = question.question,
                answers = listOf(
                    Answer(code = "A", answerText = question.A, isCorrect = question.answer == "A"),
                    Answer(code = "B", answerText = question.B, isCorrect = question.answer == "B"),
                    Answer(code = "C", answerText = question.C, isCorrect = question.answer == "C")
                ))
        }
    }

    fun userSelectedAnswer(question: Question, givenAnswer: Answer) {
        // The correct code sent here is the answer flagged in getNextQuestion. This requires the
        // question's stored answer to be exactly "A", "B" or "C".
        launch {
            api.quizAnswer(
                QuizAnswer(
                    questionId = question.id,
                    givenAnswer = givenAnswer.code,
                    correctAnswer = question.answers.firstOrNull { it.isCorrect }?.code!!
                ))
        }
    }
}
