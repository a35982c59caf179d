/*
 * Shows the registrations passed in through the intent as swipeable cards and opens the card at
 * the tapped position. The list and position are read lazily from the extras on first use in
 * onCreate. The inner pager adapter inflates one detail view per registration and fills it in.
 * Padding and margin on the pager let the neighbouring cards show at the sides.
 */
package nl.valvivel.hse.registrations.registrations

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.android.synthetic.main.activity_my_registrations_detail.*
import kotlinx.android.synthetic.main.registration_details_item.view.*
import nl.cura.cursistenapp.R
import nl.valvivel.course_app.api.model.Registration
import nl.valvivel.hse.architecture.BaseActivity
import nl.valvivel.hse.architecture.ErrorCodes
import nl.valvivel.hse.extensions.dpToPx
import nl.valvivel.hse.extensions.inflate

/**
 * Detail view of a course registration.
 */

const val POSITION_EXTRA = "position_extra"
/**
 * Both keys are also used by MyRegistrationsAdapter.onCourseSelected to build the intent this
 * activity reads.
 */
const val ITEMS_EXTRA = "items_extra"

class MyRegistrationsDetailActivity : BaseActivity() {

    private val registrations: ArrayList<Registration>? by lazy {
        // Null when the extra is absent; the cast is not checked element by element.
        intent.extras?.get(ITEMS_EXTRA) as ArrayList<Registration>?
    }

    private val position: Int by lazy {
        // Falls back to the first card when no position is given.
        intent.getIntExtra(POSITION_EXTRA, 0)
    }

    /**
     * Left empty: this screen shows no busy state and no error handling.
     */
    override fun showBusy(busy: Boolean) {}

    override fun onErrorOccurred(error: ErrorCodes) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_registrations_detail)
        // A missing list gives an empty adapter with zero pages.
        pager.adapter = RegistrationsPagerAdapter(registrations ?: listOf())
        // Set after the adapter so the pager can move to that page; ViewPager clamps an
        // out-of-range value.
        pager.currentItem = position

        // Let neighbour cards peek in at the sides
        pager.clipToPadding = false
        pager.setPadding(21.dpToPx, 0, 21.dpToPx, 0)
        pager.pageMargin = 8.dpToPx

        back.setOnClickListener { finish() }
    }

    inner class RegistrationsPagerAdapter(private val registrations: List<Registration>) :
        PagerAdapter() {

        override fun getCount(): Int = registrations.size

        override fun instantiateItem(container: ViewGroup, i: Int): Any {
            val v = container.inflate(R.layout.registration_details_item) as ViewGroup
            container.addView(v)
            val item = registrations[i]
            // A new formatter is made for each page, so pages share no formatter state.
            val dateFormat: SimpleDateFormat =
                SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())

            v.apply {
                courseName.text = item.name
                templateName.text = item.templateName
                date.text = item.date?.let { dateFormat.format(it) }
                // Uses " / " between times, while the list rows use " - ".
                timeFromTo.text = "${item.timeFrom} / ${item.timeUntil}"
                location.text = item.location
                status.text = item.status
            }
            return v
        }

        override fun destroyItem(container: ViewGroup, i: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj
    }
}
