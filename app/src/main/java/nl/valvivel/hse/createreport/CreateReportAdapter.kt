/*
 * Shows one row for adding an attachment, then one image row per attachment, then a single
 * caller-supplied report form view. Adapter positions sit one ahead of the items list, so lookups,
 * removals and insertions all shift by that leading row.
 */
package nl.valvivel.hse.createreport

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import nl.cura.cursistenapp.R
import nl.valvivel.hse.architecture.GlideApp
import nl.valvivel.hse.extensions.toViewHolder
import nl.valvivel.hse.swagger.models.Attachment

const val ATTACHMENT_ITEM = 1
const val NEW_ATTACHMENT_ITEM = 2
const val NEW_REPORT_ITEM = 0

class CreateReportAdapter(
    private val newReportView: View,
    private val onAddAttachment: (CreateReportAdapter) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var items: MutableList<Attachment> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {

            NEW_REPORT_ITEM -> newReportView.toViewHolder()
            ATTACHMENT_ITEM -> parent.toViewHolder(R.layout.attachment_item)
            else -> parent.toViewHolder(R.layout.new_attachment_item)
        }

    // First row adds an attachment, last row holds the report form, the rest are attachments
    override fun getItemViewType(position: Int): Int = when (position) {
        0 -> NEW_ATTACHMENT_ITEM
        itemCount - 1 -> NEW_REPORT_ITEM
        else -> ATTACHMENT_ITEM
    }

    fun setAttachments(items: List<Attachment>?) {
        // A null list becomes an empty one, and the copy keeps later add and remove calls off the
        // caller's list.
        this.items = items?.toMutableList() ?: ArrayList()
        notifyDataSetChanged()
    }

    /**
     * Two fixed rows surround the attachments, so with none the count is 2: position 0 adds and
     * position 1 is the form.
     */
    override fun getItemCount() = items.size + 2

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            ATTACHMENT_ITEM -> {
                holder.itemView.apply {
                    val image = findViewById<ImageView>(nl.valvivel.android.HseApp.R.id.image)

                    GlideApp.with(image).load(items[position-1].url).into(image)
                }
            }
            NEW_ATTACHMENT_ITEM -> {
                holder.itemView.apply {
                    // The adapter is passed back so the caller can hand the picked attachment to
                    // addAttachment.
                    setOnClickListener { onAddAttachment(this@CreateReportAdapter) }
                }
            }
        }
    }

    fun removeItem(position: Int) {
        // Expects an adapter position from 1 to items.size.
        items.removeAt(position - 1)
        notifyItemRemoved(position)
    }

    fun getItem(position: Int) = items[position - 1]

    fun addAttachment(attachment : Attachment) {
        items.add(attachment)
        // With 3 items after the add, the new one shows at position 3, just after the add row.
        notifyItemInserted(items.size)
    }
}
