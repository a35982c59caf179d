/*
 * Shows the user's certificates as a single pager page that holds a RecyclerView. On construction
 * the pager adapter asks the view model for certificates, and the callback stores the list and
 * notifies the pager. Because every page is reported as stale, the pager rebuilds the page and
 * hands the list to the shared inner adapter. The inner adapter sorts the list by acquisition date
 * and shows one placeholder row when it is empty. Tapping a row opens the detail screen with the
 * sorted list and the tapped index.
 */
package nl.valvivel.hse.certificates.certificates

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.android.synthetic.main.activity_my_certificates.view.*
import kotlinx.android.synthetic.main.certificate_list_item.view.*
import nl.cura.cursistenapp.R
import nl.valvivel.hse.extensions.inflate
import nl.valvivel.hse.extensions.toViewHolder
import nl.valvivel.hse.models.Certificate

class MyCertificatesAdapter(myCertificatesViewModel: MyCertificatesViewModel) : PagerAdapter() {

    /**
     * Stays null until the view model's callback delivers a list. While it is null,
     * instantiateItem inflates the page without attaching or filling the list adapter.
     */
    private var certificates: ArrayList<Certificate>? = null
    /**
     * One instance is kept for the whole pager, so each rebuilt page gets the same adapter and its
     * current items.
     */
    private val certificatesAdapter = CertificatesAdapter()

    init {
        myCertificatesViewModel.getCertificates {
            certificates = it
            notifyDataSetChanged()
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val layout = container.inflate(R.layout.activity_my_certificates) as ViewGroup

        certificates?.let { certificates ->
            if (layout.recyclerView.adapter == null) {
                layout.recyclerView.adapter = certificatesAdapter
            }

            // The inner adapter copies and sorts this list itself, so later changes to the stored
            // list do not reach the rows.
            certificatesAdapter.updateItems(certificates.toList())
        }

        container.addView(layout)
        return layout
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getCount(): Int = 1
    /**
     * POSITION_NONE makes every notifyDataSetChanged destroy and re-instantiate the page, which is
     * how certificates fetched after construction reach the screen.
     */
    override fun getItemPosition(`object`: Any): Int  = POSITION_NONE
    /**
     * instantiateItem returns the inflated view itself as the page key, so identity comparison is
     * enough.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    inner class CertificatesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * DEFAULT is 0 and EMPTY_VIEW is 1.
         */
        private var DEFAULT = 0
        private val EMPTY_VIEW = DEFAULT + 1
        private val dateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())

        var items: List<Certificate> = listOf()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == EMPTY_VIEW) {
                parent.toViewHolder(R.layout.no_certificates)
            } else {
                // The click lambda's Int argument is forwarded as the row index.
                parent.toViewHolder(R.layout.certificate_list_item) {
                    onCertificateSelected(parent.context, it)
                }
            }
        }

        /**
         * The type depends only on whether the list is empty, never on position. An empty list
         * gives a single row at position 0 of type EMPTY_VIEW.
         */
        override fun getItemViewType(position: Int): Int {
            return if (items.isEmpty()) {
                EMPTY_VIEW
            } else {
                DEFAULT
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The placeholder row has no data, and indexing the empty list here would throw.
            if (getItemViewType(position) == EMPTY_VIEW) {
                return
            }

            val item = items[position]

            with(holder.itemView) {
                title.text = item.name
                // A null acquisition date sets the text to null, which leaves the date blank.
                date.text = item.dateAcquired?.let {
                    dateFormat.format(it)
                }
            }
        }

        // An empty list still shows one row: the "no certificates" placeholder
        override fun getItemCount(): Int {
            return if (items.isEmpty()) {
                1
            } else {
                items.size
            }
        }

        /**
         * Opens the detail screen at the tapped row index and passes the sorted list shown as an
         * extra.
         */
        fun onCertificateSelected(context: Context, position: Int) {
            context.startActivity(
                Intent(
                    context,
                    MyCertificatesDetailActivity::class.java
                )
                    .putExtra(POSITION_EXTRA, position)
                    .putExtra(ITEMS_EXTRA, ArrayList(items))
            )
        }

        /**
         * A null argument keeps the previous items but still triggers a redraw. sortedBy places
         * null dates first and keeps equal dates in their incoming order, so dates [null, later,
         * earlier] become [null, earlier, later].
         */
        fun updateItems(newItems: List<Certificate>?) {
            newItems?.let {
                this.items = newItems.sortedBy { it.dateAcquired }
            }

            notifyDataSetChanged()
        }
    }
}
