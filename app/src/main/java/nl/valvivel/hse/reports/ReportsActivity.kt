/*
 * Hosts one ViewPager whose adapter is swapped according to the menu choice: reports (all, own, or
 * unsent concepts), student details, registrations, certificates or quiz. The bottom navigation,
 * menu views passed to onMenuItemClicked, and the SHOW_MINE and SHOW_QUIZ intent extras all lead
 * to handleMenuClickedForId. That method sets the adapter, padding, chevron title, add button and
 * swipe-refresh state for the chosen tab. Report lists come from ReportsViewModel LiveData,
 * filtered by filterStatus, which showReports sets before asking for a refresh. New and edited
 * reports open CreateReportActivity, whose result message appears in a snackbar; logout clears
 * cookies, the ADAL token cache and the stored authorization before returning to login.
 */
package nl.valvivel.hse.reports

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.microsoft.aad.adal.AuthenticationContext
import nl.cura.cursistenapp.R
import nl.valvivel.android.HseApp.BuildConfig
import nl.valvivel.hse.architecture.AUTHORITY
import nl.valvivel.hse.architecture.BaseActivity
import nl.valvivel.hse.architecture.ErrorCodes
import nl.valvivel.hse.architecture.injector
import nl.valvivel.hse.awards.AwardsActivity
import nl.valvivel.hse.certificates.certificates.MyCertificatesAdapter
import nl.valvivel.hse.certificates.certificates.MyCertificatesViewModel
import nl.valvivel.hse.createreport.CreateReportActivity
import nl.valvivel.hse.custom.HorizontalSwipeRefreshLayout
import nl.valvivel.hse.extensions.dpToPx
import nl.valvivel.hse.onboarding.LoginActivity
import nl.valvivel.hse.quiz.QuizAdapter
import nl.valvivel.hse.quiz.QuizSettingsDialog
import nl.valvivel.hse.quiz.QuizViewModel
import nl.valvivel.hse.registrations.registrations.MyRegistrationsAdapter
import nl.valvivel.hse.registrations.registrations.MyRegistrationsViewModel
import nl.valvivel.hse.repositories.QuizPreference
import nl.valvivel.hse.students.students.StudentDetailViewModel
import nl.valvivel.hse.students.students.StudentDetailsAdapter
import nl.valvivel.hse.swagger.models.Report
import timber.log.Timber

/**
 * The only request code used for CreateReportActivity, for both new and edited reports, so
 * onActivityResult handles both the same way.
 */
private const val CREATE_REPORT = 1001

class ReportsActivity : BaseActivity() {

    private val authorizationRepository = injector.authorizationRepository()
    val preferencesRepository = injector.preferencesRepository()

    /**
     * Each view model is created on first access through the activity-scoped provider, and its
     * error handler is attached only then, inside also.
     */
    private val studentDetailViewModel by lazy {
        ViewModelProviders.of(this).get(StudentDetailViewModel::class.java).also {
            setErrorHandler(it)
        }
    }

    private val myRegistrationsViewModel by lazy {
        ViewModelProviders.of(this).get(MyRegistrationsViewModel::class.java).also {
            setErrorHandler(it)
        }
    }

    private val myCertificatesViewModel by lazy {
        ViewModelProviders.of(this).get(MyCertificatesViewModel::class.java).also {
            setErrorHandler(it)
        }
    }

    private val quizViewModel by lazy {
        ViewModelProviders.of(this).get(QuizViewModel::class.java).also {
            setErrorHandler(it)
        }
    }

    /**
     * Maps a menu id to the title shown on the chevron; ids missing from the map, such as
     * menuQuizSettings, leave the current title in place.
     */
    private val titleFor: Map<Int, Int> = mapOf(R.id.menuMyRegistrations to R.string.my_registrations,
            R.id.menuStudentDetails to R.string.student_details, R.id.menuMyCertificates to R.string.my_certficates,
            R.id.menuMyReports to R.string.my_reports, R.id.menuAllReports to R.string.all_reports,
            R.id.unsentReports to R.string.unsent_reports, R.id.menuQuiz to R.string.quiz)

    /**
     * The add-report button is shown only on the three report tabs.
     */
    private val showFabFor: List<Int> = listOf(R.id.menuAllReports, R.id.menuMyReports, R.id.unsentReports)

    /**
     * Read at the end of handleMenuClickedForId, so this list, not the per-branch isEnabled
     * assignments, decides whether pull-to-refresh works on a tab.
     */
    private val refreshableFor: List<Int> = listOf(R.id.menuAllReports, R.id.menuMyReports, R.id.unsentReports, R.id.menuMyCertificates)

    private lateinit var reportsAdapter: ReportsAdapter
    /**
     * Set only when the quiz tab is opened; until then the current-question observer in
     * checkQuizPreferences has nothing to notify.
     */
    private var quizAdapter : QuizAdapter? = null
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(ReportsViewModel::class.java).also {
            setErrorHandler(it)
        }
    }

    /**
     * Null shows every report. Otherwise a report is kept only when its status string equals the
     * enum name; for example Concept keeps only reports whose status is "Concept".
     */
    var filterStatus: Report.ReportStatus? = null

    override fun onErrorOccurred(error: ErrorCodes) {
        Snackbar.make(findViewById(R.id.constraintLayout), error.errorMessage, Snackbar.LENGTH_SHORT).show()
    }

    /**
     * Drives the pull-to-refresh spinner, so any busy state from BaseActivity shows there.
     */
    override fun showBusy(busy: Boolean) {
        findViewById<HorizontalSwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = busy
    }

    companion object {

        /**
         * Boolean intent extras read by handleIntent in both onCreate and onNewIntent.
         */
        const val SHOW_MINE = "SHOW_MINE"
        const val SHOW_QUIZ = "SHOW_QUIZ"

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_reports)

        // Set bottom navigation settings if flavor supports it.
        if (BuildConfig.HAS_BOTTOM_NAVIGATION) {
            // With bottom navigation the drop-down menu is hidden, and the chevron loses its
            // drawable and is disabled, so it only shows the tab title.
            findViewById<View>(R.id.menu).visibility = View.GONE
            findViewById<BottomNavigationView>(R.id.bottomNavigationView).visibility = View.VISIBLE
            findViewById<CheckBox>(R.id.chevron).buttonDrawable = null
            findViewById<CheckBox>(R.id.chevron).isEnabled = false

            // Returning true lets the navigation view mark the tapped item as selected.
            findViewById<BottomNavigationView>(R.id.bottomNavigationView).setOnNavigationItemSelectedListener {
                handleMenuClickedForId(it.itemId)
                true
            }
        }

        if (BuildConfig.HAS_COURSE_MENU) {
            // Show the course menu and ask about taking part in the quiz.
            findViewById<LinearLayout>(R.id.courseMenu).visibility = View.VISIBLE
            // May show the participation dialogs and also registers the quiz question observer, so
            // the quiz adapter refreshes only in this flavor.
            checkQuizPreferences()
        }

        if (BuildConfig.HAS_HSE_MENU) {
            findViewById<LinearLayout>(R.id.defaultMenu).visibility = View.VISIBLE
        }

        // Open the logout dialog when the student details ask for a logout.
        studentDetailViewModel.onLogout.observe(this) {
            // Compares with true so that a null value does not open the dialog.
            if (it == true) {
                confirmLogout()
            }
        }

        // Confirm logout on logout clicked.
        findViewById<View>(R.id.logoutLayout).setOnClickListener {
            confirmLogout()
        }

        // Tapping a report reopens it for editing under the same request code, CREATE_REPORT, that
        // onActivityResult listens for.
        reportsAdapter = ReportsAdapter(listOf(), {
            startActivityForResult(Intent(this, CreateReportActivity::class.java).putExtra(
                    CreateReportActivity.EXTRA_EXISTING_REPORT, it), CREATE_REPORT)
        })

        // Initialize the first tab of the screen.
        handleMenuClickedForId(when {
            // Course flavors start on student details and the other flavors on all reports.
            BuildConfig.HAS_COURSE_MENU -> R.id.menuStudentDetails
            else -> R.id.menuAllReports
        })

        // Runs after the default tab is set, so an extra that clicks a menu view replaces that
        // default.
        handleIntent(intent)

        // Starts the menu fully transparent, matching the state hideMenu animates to.
        findViewById<View>(R.id.menu).alpha = 0F

        // Each new list is filtered with the filterStatus current at delivery time, which
        // showReports sets before it refreshes.
        viewModel.reports.observe(this) {
            if (it == null) {
                return@observe
            }

            reportsAdapter.updateItems(it.filter { filterStatus == null || filterStatus!!.name == it.status })
            reportsAdapter.showFooter(findViewById<ViewPager>(R.id.viewPager).currentItem, false)
        }

        // Only a non-null pending flag is passed to setPendingReportsAlarm.
        viewModel.hasPendingReports.observe(this) {
            if (it != null) {
                setPendingReportsAlarm(this, it)
            }
        }

        // The checkbox has already toggled when the click arrives, so unchecked means the user is
        // closing the menu.
        findViewById<CheckBox>(R.id.chevron).setOnClickListener {
            when {
                !findViewById<CheckBox>(R.id.chevron).isChecked -> hideMenu()
                else -> showMenu()
            }
        }

        findViewById<HorizontalSwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            // The certificates tab loads its list again through a new adapter; the others reload
            // the reports.
            if (findViewById<ViewPager>(R.id.viewPager).adapter is MyCertificatesAdapter) {
                findViewById<ViewPager>(R.id.viewPager).adapter = MyCertificatesAdapter(myCertificatesViewModel)
            } else {
                viewModel.refreshReports()
            }
        }

        findViewById<FloatingActionButton>(R.id.addNew).setOnClickListener {
            startActivityForResult(Intent(this, CreateReportActivity::class.java), CREATE_REPORT)
        }

        // With clipToPadding off and horizontal padding, neighbouring pages show at the sides.
        // This runs after the first tab was chosen, so the first screen uses 21dp sides, while
        // later tab changes set 16dp or 0.
        findViewById<ViewPager>(R.id.viewPager).clipToPadding = false

        findViewById<ViewPager>(R.id.viewPager).setPadding(21.dpToPx, 0, 21.dpToPx, 0)
        findViewById<ViewPager>(R.id.viewPager).pageMargin = 7.dpToPx

        findViewById<TextView>(R.id.menuEmail).text = authorizationRepository.email


        // Reports footers hide while a page is dragged and show again for the current page once
        // scrolling is idle; the other callbacks are unused.
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                when (state) {
                    ViewPager.SCROLL_STATE_IDLE -> reportsAdapter.showFooter(findViewById<ViewPager>(R.id.viewPager).currentItem)
                    ViewPager.SCROLL_STATE_DRAGGING -> reportsAdapter.hideFooter(findViewById<ViewPager>(R.id.viewPager).currentItem)
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
            }
        })

    }

    /**
     * Back only dismisses the dialog; logout alone calls logOut.
     */
    private fun confirmLogout() {
        AlertDialog.Builder(this)
                .setTitle(R.string.title_logout)
                .setMessage(R.string.message_logout)
                .setNegativeButton(R.string.back, null)
                .setPositiveButton(R.string.logout, { _, _ ->
                    logOut()
                })
                .show()
    }

    private fun checkQuizPreferences() {
        // Ask about the quiz unless the user already switched it on or off.
        val quizPreference = preferencesRepository.quizPreferences()
        when (quizPreference) {
            // Null means the user was never asked. "No thanks" stores a disabled preference, and
            // "yes" opens a second dialog where the negative button stores daily and the positive
            // button stores weekly. Closing either dialog without choosing stores nothing, so the
            // question returns on the next onCreate.
            null -> AlertDialog.Builder(this).setTitle(R.string.question)
                    .setMessage(R.string.participate_to_quiz)
                    .setNegativeButton(R.string.no_thanks) { _, _ ->

                        // Set quiz enabled to false.
                        preferencesRepository.setQuizPreferences(this, QuizPreference(false))
                    }
                    .setPositiveButton(R.string.yes_please) { _, _ ->
                        AlertDialog.Builder(this).setTitle(R.string.question).setMessage(
                                R.string.quiz_daily_or_weekly).setNegativeButton(R.string.quiz_daily) { _, _ ->
                            preferencesRepository.setQuizPreferences(this, QuizPreference(true, QuizPreference.FREQUENCY.DAILY))
                        }.setPositiveButton(R.string.quiz_weekly) { _, _ ->
                            preferencesRepository.setQuizPreferences(this, QuizPreference(true, QuizPreference.FREQUENCY.WEEKLY))
                        }.show()
                    }.show()
            else -> {
                Timber.d("Quiz enabled? " + quizPreference.enabled + ", frequency set to " + quizPreference.frequency)
            }
        }
        // show() returns at once, so this runs with the stored preference as it was before the
        // user answers the dialogs.
        preferencesRepository.scheduleQuizIfNecessary()

        // Observe the current question
        // Refresh the adapter when it has new content.
        quizViewModel.currentQuestion.observe(this) {
            quizAdapter?.notifyDataSetChanged()
        }

    }

    /**
     * Takes the id of whichever view was clicked and routes it like a navigation item.
     */
    fun onMenuItemClicked(view: View) {
        handleMenuClickedForId(view.id)
    }

    /**
     * The start screen, new report and awards ids open another activity and return early, leaving
     * the pager untouched; the start screen also finishes this activity. Every other id goes on to
     * set the adapter and tab state.
     */
    private fun handleMenuClickedForId(viewId: Int) {
        hideMenu()

        when (viewId) {
            R.id.menuStartScreen -> {
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
                return
            }
            R.id.menuNewReport -> {
                startActivity(Intent(this, CreateReportActivity::class.java))
                return
            }

            R.id.menuAwards -> {
                startActivity(Intent(this, AwardsActivity::class.java))
                return
            }
        }

        // The same reportsAdapter instance serves all three report tabs, which differ only in what
        // showReports passes. The quiz settings and unknown ids keep the current adapter.
        findViewById<ViewPager>(R.id.viewPager).adapter = when (viewId) {
            R.id.unsentReports -> {
                // Unsent reports are the user's own reports filtered to Concept status.
                showReports(true, Report.ReportStatus.Concept)
                reportsAdapter
            }
            R.id.menuStudentDetails -> {
                findViewById<HorizontalSwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false
                StudentDetailsAdapter(studentDetailViewModel)
            }
            R.id.menuMyRegistrations -> {
                findViewById<HorizontalSwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false
                MyRegistrationsAdapter(myRegistrationsViewModel)
            }
            R.id.menuAllReports -> {
                showReports(false)
                findViewById<HorizontalSwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = true
                reportsAdapter
            }
            R.id.menuMyReports -> {
                showReports(true)
                findViewById<HorizontalSwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = true
                reportsAdapter
            }
            R.id.menuMyCertificates -> {
                findViewById<HorizontalSwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = true
                MyCertificatesAdapter(myCertificatesViewModel)
            }
            R.id.menuQuiz -> {
                findViewById<HorizontalSwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false

                // Asks for a question before the adapter is created; the currentQuestion observer
                // then refreshes the adapter when the question arrives.
                quizViewModel.getNextQuestion()

                QuizAdapter(quizViewModel).also {
                    quizAdapter = it
                }
            }
            R.id.menuQuizSettings -> {
                QuizSettingsDialog().show(supportFragmentManager, "quiz_settings")
                // The settings dialog opens over the current page, which stays as it was.
                findViewById<ViewPager>(R.id.viewPager).adapter
            }
            else -> findViewById<ViewPager>(R.id.viewPager).adapter
        }

        // We don't need margins around here, so we remove them.
        if (viewId == R.id.menuMyRegistrations) {
            findViewById<ViewPager>(R.id.viewPager).setPadding(0, 0, 0, 0)
        } else {
            // Some defaults.
            findViewById<ViewPager>(R.id.viewPager).setPadding(16.dpToPx, 0, 16.dpToPx, 0)
        }

        // Only ids in titleFor change the chevron text.
        titleFor[viewId]?.let {
            findViewById<CheckBox>(R.id.chevron).text = getString(it)
        }

        if (viewId in showFabFor) {
            findViewById<FloatingActionButton>(R.id.addNew).show()
        } else {
            findViewById<FloatingActionButton>(R.id.addNew).hide()
        }

        findViewById<HorizontalSwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = viewId in refreshableFor
    }

    /**
     * Used when an intent reaches an already running instance, so the SHOW_MINE and SHOW_QUIZ
     * extras work then too.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {

        // If both extras are set, both views are clicked in turn and the quiz, clicked last, ends
        // up as the tab.
        if (intent?.getBooleanExtra(SHOW_MINE, false) == true) {
            findViewById<TextView>(R.id.unsentReports).performClick()
        }

        if (intent?.getBooleanExtra(SHOW_QUIZ, false) == true) {
            findViewById<TextView>(R.id.menuQuiz).performClick()
        }
    }

    /**
     * Unchecks the chevron so its state matches the closed menu, fades the menu out and slides the
     * content back to its resting position.
     */
    private fun hideMenu() {
        findViewById<CheckBox>(R.id.chevron).isChecked = false
        findViewById<View>(R.id.menu).animate().alpha(0F)
        findViewById<HorizontalSwipeRefreshLayout>(R.id.swipeRefreshLayout).animate().translationY(0F)
    }

    private fun showMenu() {
        findViewById<View>(R.id.menu).animate().alpha(1F)
        // Pushes the content down by the menu layout's height so the faded-in menu is not covered.
        findViewById<HorizontalSwipeRefreshLayout>(R.id.swipeRefreshLayout).animate().translationY(findViewById<LinearLayout>(R.id.menuLayout).height.toFloat())
    }

    /**
     * Sets the filter and ownership flag before refreshing, so the list that arrives is filtered
     * for the new tab; unsent reports, for example, pass true and Concept.
     */
    private fun showReports(onlyMyReports: Boolean, filter: Report.ReportStatus? = null) {
        filterStatus = filter
        viewModel.onlyMyReports = onlyMyReports
        viewModel.refreshReports()
        hideMenu()
    }

    /**
     * Runs each time the activity becomes visible, including after CreateReportActivity returns,
     * so reports and the quiz state are reloaded then.
     */
    override fun onStart() {
        super.onStart()
        preferencesRepository.checkDeviceInfoAndUpdateIfNecessary()
        viewModel.refreshReports()
        quizViewModel.refresh()
    }

    /**
     * Clears web cookies without a completion callback, empties the ADAL token cache for AUTHORITY
     * and clears stored credentials before leaving for the login screen.
     */
    private fun logOut() {
        CookieManager.getInstance().removeAllCookies(null)
        AuthenticationContext(this, AUTHORITY, false).cache.removeAll()
        authorizationRepository.clear()
        finish()
        startActivity(Intent(this, LoginActivity::class.java))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Both report launches use request code CREATE_REPORT. The result code is not checked, so a
        // message is shown whenever the returned intent carries one.
        if (requestCode == CREATE_REPORT && data != null) {
            data.getStringExtra(CreateReportActivity.EXTRA_RESULT_MESSAGE)?.let {
                Snackbar.make(findViewById(R.id.coordinatorLayout), it, Snackbar.LENGTH_LONG).show()
            }
        }

        // The superclass still receives every result after the report message is handled.
        super.onActivityResult(requestCode, resultCode, data)
    }
}
