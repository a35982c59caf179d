/*
 * Shows the user's registrations as one pager page holding a list. At construction it registers a
 * callback with the view model that stores the loaded list and refreshes the pager. Because
 * getItemPosition returns POSITION_NONE, that refresh rebuilds the page, and instantiateItem hands
 * the stored list to the shared inner RecyclerView adapter. The inner adapter keeps every item
 * plus a visibleItems list, which is optionally limited to a set of statuses and sorted newest
 * date first. Tapping a row opens the detail screen with that visible list and the tapped
 * position.
 */
package nl.valvivel.hse.registrations.registrations

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter

import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.android.synthetic.main.activity_my_registrations.view.*
import kotlinx.android.synthetic.main.registration_item.view.*
import nl.cura.cursistenapp.R
import nl.valvivel.course_app.api.model.Registration
import nl.valvivel.hse.extensions.inflate
import nl.valvivel.hse.extensions.toViewHolder

/**
 * Adapter for the course registrations view pager. Used to display the registrations overview.
 */
class MyRegistrationsAdapter(myRegistrationsViewModel: MyRegistrationsViewModel) :
    PagerAdapter() {

    /**
     * One instance is reused across page rebuilds, so the items and filter setting survive when
     * the page view is recreated.
     */
    private val registrationsAdapter = RegistrationsAdapter()
    /**
     * Stays null until the view model callback runs; while null, a page is built with no adapter
     * on its list.
     */
    private var registrationsResult: ArrayList<Registration>? = null

    init {
        myRegistrationsViewModel.getMyRegistrations { result ->
            registrationsResult = result
            // Makes the pager ask getItemPosition, which leads to the page being rebuilt with the
            // loaded list.
            notifyDataSetChanged()
        }
    }

    override fun getItemPosition(`object`: Any): Int {
        // Every existing page counts as changed, so the pager destroys it and calls
        // instantiateItem again after each data change.
        return PagerAdapter.POSITION_NONE
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val v = container.inflate(R.layout.activity_my_registrations) as ViewGroup
        registrationsResult?.let { items ->
            v.recyclerView.apply {
                // Each call inflates a new layout, so the adapter is normally unset here and gets
                // attached to the fresh list.
                if (adapter == null) {
                    adapter = registrationsAdapter
                }
                registrationsAdapter.updateItems(items)
            }
        }
        // Checked shows all registrations; unchecked goes back to the status filter, because the
        // setter reruns updateFilter.
        v.filterSwitch.setOnCheckedChangeListener { _, isChecked ->
            registrationsAdapter.showFilteredItems = isChecked.not()
        }
        container.addView(v)
        return v
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getCount(): Int = 1

    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

    inner class RegistrationsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private var DEFAULT = 0
        private val EMPTY_VIEW = 1

        private val dateFormat: SimpleDateFormat =
            SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())

        var items: List<Registration> = listOf<Registration>()

        var visibleItems: ArrayList<Registration> = arrayListOf<Registration>()

        /**
         * Compared against the status lowercased in the default locale: "Definitief" passes,
         * "Behaald" does not, and a null status never passes.
         */
        private val filterStatus = listOf("definitief", "voorlopig", "inschrijving (website)", "wachtlijst")
        var showFilteredItems: Boolean = true
            set(value) {
                field = value
                updateFilter()
            }

        private fun updateFilter() {
            // Cleared and refilled rather than replaced, so onCourseSelected always sends the
            // current contents.
            visibleItems.clear()

            val sortedItemList = if (showFilteredItems) {
                items.filter { item -> item.status?.toLowerCase(Locale.getDefault()) in filterStatus }
            } else {
                items
            }.sortedByDescending {
                it.date
            }

            visibleItems.addAll(sortedItemList)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            if (viewType == EMPTY_VIEW) {
                return parent.toViewHolder(R.layout.no_registrations)
            }
            return parent.toViewHolder(R.layout.registration_item) {
                onCourseSelected(parent.context, it)
            }
        }

        /**
         * The type depends only on whether the list is empty. Together with getItemCount returning
         * 1, an empty list yields one placeholder row.
         */
        override fun getItemViewType(position: Int): Int {
            return if (visibleItems.isEmpty()) EMPTY_VIEW else DEFAULT
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The placeholder layout has no fields to fill.
            if (getItemViewType(position) == EMPTY_VIEW) return

            val item = visibleItems[position]

            holder.itemView.apply {
                title.text = item.name
                date.text = item.date?.let {
                    dateFormat.format(it)
                }
                status.apply {
                    // All three branches show the original status text and differ only in
                    // background. Matching is case-insensitive, so "Behaald" and "BEHAALD" both
                    // get the acquired drawable, and a null status falls to the default one.
                    text = when (item.status?.toLowerCase()) {
                        "behaald" -> {
                            background = ContextCompat.getDrawable(
                                context,
                                R.drawable.status_acquired
                            )
                            item.status
                        }
                        "niet behaald" -> {
                            background = ContextCompat.getDrawable(
                                context,
                                R.drawable.status_not_acquired
                            )
                            item.status
                        }
                        else -> {
                            background = ContextCompat.getDrawable(
                                context,
                                R.drawable.status_default
                            )
                            item.status
                        }
                    }
                }
                timeFromTo.text = "${item.timeFrom} - ${item.timeUntil}"
            }
        }

        /**
         * Returns 1 for an empty list so the placeholder row still appears.
         */
        override fun getItemCount(): Int = if (visibleItems.isEmpty()) 1 else visibleItems.size

        internal fun onCourseSelected(context: Context, position: Int) {
            // Sends the filtered, sorted list, so the position indexes the same order the detail
            // pager shows.
            context.startActivity(
                Intent(context, MyRegistrationsDetailActivity::class.java)
                    .putExtra(POSITION_EXTRA, position)
                    .putExtra(ITEMS_EXTRA, visibleItems)
            )
        }

        /**
         * Replaces the full list and recomputes the visible rows with the current filter setting.
         */
        fun updateItems(newItems: ArrayList<Registration>) {
            this.items = newItems
            this.updateFilter()
        }
    }

}
