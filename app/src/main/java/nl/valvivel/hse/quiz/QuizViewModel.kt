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
        // Without the course menu, no questions are fetched, so currentQuestion is never set.
        if (BuildConfig.HAS_COURSE_MENU.not()) return

        launch {
            questions = api.quizQuestions()
            getNextQuestion()
        }
    }

    fun getNextQuestion() {
        // Does nothing until refresh has loaded questions. A random pick may repeat the previous
        // question.
        questions?.random()?.let { question ->
            currentQuestion.value = Question(
                id = question.id,
                text = question.question,
                answers = listOf(
                    Answer(code = "A", text = question.a, isCorrect = question.answer == "A"),
                    Answer(code = "B", text = question.b, isCorrect = question.answer == "B"),
                    Answer(code = "C", text = question.c, isCorrect = question.answer == "C")
                ))
        }
    }

    /**
     * Only reports the answer. Moving on to another question is left to getNextQuestion.
     */
    fun userSelectedAnswer(question: Question, givenAnswer: Answer) {
        launch {
            api.quizAnswer(
                QuizAnswer(
                    questionId = question.id,
                    code = givenAnswer.code,
                    correctAnswer = question.answers.firstOrNull { it.isCorrect }?.code!!
                ))
        }
    }
}
