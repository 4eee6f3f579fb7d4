/*
 * Holds the envelopes of the incoming list, which grows as lists are appended through addList and
 * is emptied by removeAllItems; each row shows the sender, the recipient, and the type and weight.
 */
package com.calsatec.clevvermailadmin.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calsatec.clevvermailadmin.R
import com.calsatec.clevvermailadmin.databinding.ItemIncomingBinding
import com.calsatec.clevvermailadmin.models.CMEnvelope

class ListIncomingItemsAdapter : RecyclerView.Adapter<ListIncomingItemsAdapter.ViewHolder>() {

    private val items = ArrayList<CMEnvelope>()

    class ViewHolder(val binding: ItemIncomingBinding) : RecyclerView.ViewHolder(binding.root)

    fun addList(list: List<CMEnvelope>) {
        items.addAll(list)
        // Only the new rows are announced: with 20 rows and a list of 10, rows 20 to 29 are
        // inserted.
        notifyItemRangeInserted(items.size - list.size, list.size)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun removeAllItems() {
        // After a clear there is no range left to announce, so the whole list is redrawn.
        items.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemIncomingBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.binding.textFrom.text = item.from_customer_name
        holder.binding.textTo.text = item.to
        holder.binding.textDetails.text = holder.itemView.context.getString(R.string.type_weight, item.labelValue, item.weight)
    }
}
