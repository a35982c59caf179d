/*
 * Inflates a layout under this parent, unattached by default, and wraps views in anonymous
 * RecyclerView.ViewHolder instances.
 */
package nl.valvivel.hse.extensions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

fun ViewGroup.inflate(@LayoutRes layout: Int, attachToRoot: Boolean = false): View = LayoutInflater.from(context).inflate(layout, this, attachToRoot)
fun ViewGroup.toViewHolder(@LayoutRes layout: Int) = object : RecyclerView.ViewHolder(inflate(layout)) {}
fun View.toViewHolder() = object : RecyclerView.ViewHolder(this) {}
fun ViewGroup.toViewHolder(@LayoutRes layout: Int, clickListener: ((Int) -> Unit)? = null): RecyclerView.ViewHolder {
    val holder = this.inflate(layout).toViewHolder()
    if (clickListener != null)
        // The position is read at click time, so it follows later moves, but it can be
        // RecyclerView.NO_POSITION (-1) while the item is being removed or laid out.
        holder.itemView.setOnClickListener { clickListener(holder.adapterPosition) }
    return holder
}
