/*
 * Shows the awards in a horizontally paged view with pull-to-refresh. The activity starts with an
 * empty AwardsAdapter and observes the view model's awards LiveData to push each new list into it.
 * It requests a refresh once on creation and again on each swipe, while the base class's busy and
 * error callbacks drive the refresh spinner and a short snackbar.
 */
package nl.valvivel.hse.awards

import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.snackbar.Snackbar

import kotlinx.android.synthetic.main.activity_awards.*

import nl.cura.cursistenapp.R
import nl.valvivel.hse.architecture.BaseActivity
import nl.valvivel.hse.architecture.ErrorCodes
import nl.valvivel.hse.extensions.dpToPx
import nl.valvivel.hse.reports.AwardsAdapter

class AwardsActivity : BaseActivity() {

    /**
     * Built on first access, which the observe call in onCreate triggers, and passed to
     * setErrorHandler once at that point.
     */
    private val viewModel by lazy { ViewModelProviders.of(this).get(AwardsViewModel::class.java).also { setErrorHandler(it) } }

    override fun onErrorOccurred(error: ErrorCodes) {
        Snackbar.make(constraintLayout, error.errorMessage, Snackbar.LENGTH_SHORT).show()
    }

    override fun showBusy(show: Boolean) {
        swipeRefreshLayout.isRefreshing = show
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_awards)

        awardsBack.setOnClickListener { finish() }

        val awardsAdapter = AwardsAdapter(emptyList())
        viewPager.adapter = awardsAdapter

        viewModel.awards.observe(this, Observer { awardsList ->
            awardsList?.let { awardsAdapter.updateItems(it) }
        })

        viewModel.refreshAwards()

        swipeRefreshLayout.setOnRefreshListener {
            viewModel.refreshAwards()
        }

        // With padding not clipped, the 21dp side padding and 7dp page margin leave part of the
        // neighbouring pages visible at both edges.
        viewPager.clipToPadding = false
        viewPager.setPadding(21.dpToPx, 0, 21.dpToPx, 0)
        viewPager.pageMargin = 7.dpToPx
    }
}
