/*
 * Shows awards as ViewPager pages, inflating one award_item view per page and styling it by award
 * name and by whether it was received. instantiateItem builds and adds the page view, which also
 * serves as the page's key object, so isViewFromObject compares directly and destroyItem removes
 * that view. updateItems swaps the list, and because getItemPosition always returns POSITION_NONE,
 * notifyDataSetChanged rebuilds every live page.
 */
package nl.valvivel.hse.reports

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import java.text.SimpleDateFormat
import java.util.Locale
import nl.cura.cursistenapp.R
import nl.valvivel.hse.extensions.inflate
import nl.valvivel.hse.swagger.models.Award

class AwardsAdapter(private var items: List<Award>) : PagerAdapter() {
    /**
     * Day-month-year with two-digit day and month, used only for the received date. Locale.US
     * keeps the digits plain.
     */
    private val simpleDateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.US)
    override fun getCount(): Int = items.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val award = items[position]
        val layout =
            container.inflate(R.layout.award_item)
        // Most names map to a colour, but AllTimeFavourite gets a drawable background, and unknown
        // names fall back to heart_color.
        layout.findViewById<ImageView>(R.id.image).setBackgroundResource(
            when(award.awardName){
                "Newbie" -> R.color.newbie
                "SafeRoom" -> R.color.safe_room
                "EmployeeOfTheMonth" -> R.color.rocket
                "FullHouse" -> R.color.full_house
                "BusyBee" -> R.color.busy_bee
                "NightOwl" -> R.color.night_owl
                "AllTimeFavourite" -> R.drawable.all_time_favourite
                else -> R.color.heart_color
            }
        )
        // Unknown names get resource 0, which leaves the image empty over the fallback background.
        layout.findViewById<ImageView>(R.id.image).setImageResource( when(award.awardName){
            "Newbie" -> R.drawable.ic_bottle
            "SafeRoom" -> R.drawable.ic_baby_monitor
            "EmployeeOfTheMonth" -> R.drawable.ic_rocket
            "FullHouse" -> R.drawable.ic_castle
            "BusyBee" -> R.drawable.ic_bee
            "NightOwl" -> R.drawable.ic_sleep
            "AllTimeFavourite" -> R.drawable.ic_star
            else -> 0
        })
        // The circle view's background must be a GradientDrawable, or this cast throws. mutate gives
        // this page its own copy, so its colour leaves the other pages' circles as they are.
        val circle = layout.findViewById<View>(R.id.circle).background.mutate() as GradientDrawable
        // A null startTime means the award is not yet received. The overlay is shown, the circle
        // turns to the not-received colour, and the date icon and text are cleared.
        if (award.startTime == null) {
            layout.findViewById<FrameLayout>(R.id.disableView).visibility = View.VISIBLE
            circle.setColor(ContextCompat.getColor(layout.context,R.color.award_not_received))
            layout.findViewById<TextView>(R.id.awardStatus).setText(R.string.award_not_received)
            layout.findViewById<ImageView>(R.id.awardReceivedDateIcon).setImageResource(0)
            layout.findViewById<TextView>(R.id.awardReceivedDate).text = ""
        }
        else {
            layout.findViewById<FrameLayout>(R.id.disableView).visibility = View.GONE
            circle.setColor(ContextCompat.getColor(layout.context,R.color.award_received))
            layout.findViewById<TextView>(R.id.awardStatus).setText(R.string.award_received)
            layout.findViewById<ImageView>(R.id.awardReceivedDateIcon).setImageResource(R.drawable.ic_checkmark)
            // received_on is filled with the formatted start time.
            layout.findViewById<TextView>(R.id.awardReceivedDate).text = layout.context.getString(R.string.received_on,simpleDateFormat.format(award.startTime))
        }
        layout.findViewById<TextView>(R.id.awardTitle).text = award.awardName
        container.addView(layout)
        return layout
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // obj is the view returned by instantiateItem, so removing it undoes the addView there.
        container.removeView(obj as View?)
    }

    override fun getItemPosition(obj: Any): Int {
        // This makes the pager treat every page as gone after a data change, so pages are rebuilt
        // even when their award is unchanged.
        return POSITION_NONE
    }

    /**
     * Replaces the list without copying it, so later changes to the caller's list show up only
     * after another notifyDataSetChanged.
     */
    fun updateItems(newItems: List<Award>) {
        items = newItems
        notifyDataSetChanged()
    }

}
