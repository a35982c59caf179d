/*
 * Swipe-to-dismiss callback for a RecyclerView: rows may be swiped left or right but never
 * dragged, and a finished swipe passes the row's adapter position to the listener's onItemDismiss.
 */
package nl.valvivel.hse.createreport

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Lets attachment rows, not the first (add) and last (report form) rows, be swiped away.
 */
class AttachmentItemTouchHelper(private val listener: ItemTouchHelperListener) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

    override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val position = viewHolder.adapterPosition
        val last = (recyclerView.adapter?.itemCount ?: 0) - 1
        // With 5 items, last is 4, so only positions 1 to 3 can be swiped; NO_POSITION (-1) and an
        // empty adapter also give 0.
        return if (position <= 0 || position >= last) 0 else super.getSwipeDirs(recyclerView, viewHolder)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = listener.onItemDismiss(viewHolder.adapterPosition)
}
