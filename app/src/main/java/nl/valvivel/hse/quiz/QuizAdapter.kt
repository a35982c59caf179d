package nl.valvivel.hse.quiz

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import nl.cura.cursistenapp.R
import nl.valvivel.hse.extensions.inflate

/**
 * Always one page showing currentQuestion. The page is rebuilt when the pager refreshes, not
 * swiped.
 */
class QuizAdapter(private var quizViewModel: QuizViewModel) : PagerAdapter() {

    /**
     * Answer is not a data class, so keys match by instance, not by text.
     */
    private val answerViews = mutableMapOf<Answer, View>()

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val layout = container.inflate(R.layout.quiz) as ViewGroup
        // The views of the page this one replaces are dropped.
        answerViews.clear()

        // Without a current question an empty quiz layout is still added.
        quizViewModel.currentQuestion.value?.let { question: Question ->

            layout.findViewById<TextView>(R.id.question).setText(question.question)

            // Setup the next button.
            layout.findViewById<Button>(R.id.nextQuestion).setOnClickListener {
                quizViewModel.getNextQuestion()
            }

            // Populate the answers.
            question.answers.forEach { answer ->

                val answersLayout = layout.findViewById<LinearLayout>(R.id.answersLayout)

                val answerView = container.inflate(R.layout.answer)
                setupAnswerView(answerView, answer, layout, question)
                answerViews[answer] = answerView
                answersLayout.addView(answerView)
            }
        }

        container.addView(layout)

        return layout
    }

    /**
     * The next button's visibility doubles as the answered flag: the layout must start with it
     * GONE, and only the first answer click on a page counts.
     */
    private fun setupAnswerView(view: View, answer: Answer,
                                layout: ViewGroup, currentQuestion: Question) {

        view.findViewById<TextView>(R.id.answerCode).setText(answer.code)
        view.findViewById<TextView>(R.id.answerText).setText(answer.answerText)

        // Setup the answer click listener.
        view.setOnClickListener {

            // Disable other clicks once the user has answered.
            if(layout.findViewById<Button>(R.id.nextQuestion).visibility == View.GONE) {

                // Show the next question button.
                layout.findViewById<Button>(R.id.nextQuestion).visibility = View.VISIBLE

                // Show the correct and wrong answers.
                selectedAnswer(answer)

                // Show the result icon.
                layout.findViewById<ImageView>(R.id.resultIcon).setImageResource(
                        if(answer.isCorrect) R.drawable.correct_answer else R.drawable.wrong_answer)

                // Inform the quiz view model.
                quizViewModel.userSelectedAnswer(currentQuestion, answer)
            }
        }
    }

    /**
     * Marks the selected answer as correct or wrong; when it is wrong, the
     * correct answers are marked as well.
     */
    private fun selectedAnswer(answer: Answer) {

        // Color the correct and wrong answers.
        answerViews[answer]?.also { answerView ->
            if (answerView.findViewById<FrameLayout>(R.id.answerBackground) != null) {
                answerView.findViewById<FrameLayout>(R.id.answerBackground).setBackgroundResource(
                        if (answer.isCorrect) R.drawable.correct_answer_background
                        else R.drawable.wrong_answer_background)
            }
        }

        // On a wrong pick every correct answer is highlighted too, so the user sees the right one.
        if(!answer.isCorrect) {
            answerViews.forEach {
                if(it.key.isCorrect) {
                    it.value.findViewById<FrameLayout>(R.id.answerBackground).setBackgroundResource(
                            R.drawable.correct_answer_background)
                }
            }
        }
    }

    override fun getCount(): Int {
        return 1
    }

    override fun getItemPosition(any: Any): Int {
        // POSITION_NONE makes the pager drop and re-instantiate the page whenever data changes.
        return PagerAdapter.POSITION_NONE
    }

    override fun destroyItem(container: ViewGroup, position: Int, objectToRemove: Any) {
        container.removeView(objectToRemove as View)
    }

    override fun isViewFromObject(view: View, objectToMatch: Any): Boolean {
        // instantiateItem returns the layout itself as the page key.
        return view == objectToMatch
    }
}
