/*
 * Supplies one report card per page to a ViewPager, filling it with the first attachment image,
 * status colour and text, type icon, and report details. Pages built in instantiateItem are kept
 * by position until destroyItem drops them, so showFooter and hideFooter only reach pages that are
 * still attached and do nothing otherwise. updateItems swaps the list, and because getItemPosition
 * returns POSITION_NONE, every page is then rebuilt.
 */
package nl.valvivel.hse.reports

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter

import kotlinx.android.synthetic.main.report_item.view.*

import nl.cura.cursistenapp.R
import nl.valvivel.hse.architecture.GlideApp
import nl.valvivel.hse.extensions.dpToPx
import nl.valvivel.hse.extensions.inflate
import nl.valvivel.hse.room.models.Report
import nl.valvivel.hse.swagger.models.Report.ReportStatus
import nl.valvivel.hse.swagger.models.Report.ReportType

class ReportsAdapter(private var items: List<Report>, private val onItemSelected: (report: Report) -> Unit) : PagerAdapter() {

    /**
     * Holds only the pages currently instantiated, keyed by their position in items.
     */
    private val views: SparseArray<View> = SparseArray()

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = items[position]
        val view = container.inflate(R.layout.report_item)
        if(!item.attachments.isNullOrEmpty()){
            // Only the first attachment is loaded; with no attachments, the image keeps whatever
            // the layout sets.
            GlideApp.with(view.image).load(item.attachments[0].url).into(view.image)
        }

        // The same colour tints the circle and the status text. The background is mutated first so
        // tinting one page does not change the drawable shared with other pages.
        val color = getColorForStatus(container.context, item.status)
        (view.circle.background.mutate() as GradientDrawable).setColor(color)

        view.reportTitle.text = item.title
        view.reportDescription.text = item.description
        view.reportStatus.text = getTextForStatus(container.context, item.status)
        view.reportStatus.setTextColor(color)
        view.reportReporter.text = item.email
        view.reportLocation.text = item.location
        view.reportTypeImage.setImageResource(getImageForReportType(item.type))
        container.addView(view)
        views.put(position, view)
        // Non-editable reports get no click listener, so tapping their page does nothing.
        if(item.editable) {
            view.setOnClickListener {
                onItemSelected(item)
            }
        }
        return view
    }

    @DrawableRes
    private fun getImageForReportType(type: String?): Int {
        // Matching is against enum constant names, so the type string must equal a name such as
        // "Danger" exactly; null or any other value gets the location icon.
        return when (type){
            ReportType.Danger.name -> R.drawable.danger
            ReportType.Compliment.name -> R.drawable.compliment
            ReportType.News.name -> R.drawable.news
            ReportType.Idea.name -> R.drawable.leaf
            ReportType.Accident.name -> R.drawable.accident
            ReportType.Complaint.name -> R.drawable.complaint
            else -> R.drawable.location
        }
    }

    @ColorInt
    private fun getColorForStatus(context: Context, status: String?): Int {
        // Null or unrecognised statuses fall back to black.
        val id = when(status){
            ReportStatus.Concept.name -> R.color.concept_report
            ReportStatus.New.name -> R.color.new_report
            ReportStatus.Pending.name -> R.color.pending_report
            ReportStatus.Resolved.name -> R.color.resolved_report
            ReportStatus.Deleted.name -> R.color.deleted_report
            else -> R.color.black
        }
        return ContextCompat.getColor(context, id)
    }

    private fun getTextForStatus(context: Context, status: String?): String {
        // Null or unknown statuses show no text.
        val id: Int = when(status){
            ReportStatus.Concept.name -> R.string.status_concept
            ReportStatus.New.name -> R.string.status_new
            ReportStatus.Pending.name -> R.string.status_pending
            ReportStatus.Resolved.name -> R.string.status_resolved
            ReportStatus.Deleted.name -> R.string.status_deleted
            else -> return ""
        }
        return context.getString(id)
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // instantiateItem returns the page view itself as the key object, so an identity check is
        // enough.
        return view === `object`
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Dropping the entry keeps footer animations from targeting a view that has left the
        // container.
        views.remove(position)
        container.removeView(`object` as View)
    }

    fun showFooter(currentItem: Int, animated: Boolean = true) {
        val view = views.get(currentItem)
        val footer = view?.footer_layout
        // Without animation the footer jumps straight to its resting offset of 0.
        if(!animated) {
            footer?.translationY = 0f
            return
        }
        footer?.animate()?.setDuration(150)?.translationY(0f)
    }

    fun hideFooter(currentItem: Int) {
        val view = views.get(currentItem)
        // Negative translation moves the footer up by 50 dp, converted to pixels, over 150 ms;
        // showFooter animates it back to 0.
        view?.footer_layout?.animate()?.setDuration(150)?.translationY((-50).dpToPx.toFloat())
    }

    fun updateItems(newItems: List<Report>) {
        this.items = newItems
        notifyDataSetChanged()
    }

    // Forces every page to be recreated when the data set changes
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }
}
