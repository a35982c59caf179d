/*
 * Callback for a list item dismissed at the given adapter position.
 */
package nl.valvivel.hse.createreport

interface ItemTouchHelperListener {
    fun onItemDismiss(position: Int)
}
