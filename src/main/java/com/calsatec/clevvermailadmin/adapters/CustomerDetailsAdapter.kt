/*
 * Shows titled sections of key and value rows with the sectioned-list library. setHeaders sets the
 * sections and their order, setItems the rows under each title, and either setter redraws the
 * whole list. Header rows and item rows share one holder class, which finds its text views by id
 * in whichever layout it holds.
 */
package com.calsatec.clevvermailadmin.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter
import com.afollestad.sectionedrecyclerview.SectionedViewHolder
import com.calsatec.clevvermailadmin.R
import com.calsatec.clevvermailadmin.models.ItemList

/**
 * Sections in the order of the headers; each header is the key of its rows in items.
 */
class CustomerDetailsAdapter(private val context: Context) :
    SectionedRecyclerViewAdapter<CustomerDetailsAdapter.ViewHolder>() {

    private var headers = ArrayList<String>()
    private var items = HashMap<String, List<ItemList>>()

    fun setHeaders(headers: ArrayList<String>) {
        this.headers = headers
        notifyDataSetChanged()
    }

    fun setItems(items: HashMap<String, List<ItemList>>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getSectionCount() = headers.size

    /**
     * A header with no entry in items gives an empty section, so no row of it is ever bound.
     */
    override fun getItemCount(section: Int) = items[headers[section]]?.size ?: 0

    override fun onBindHeaderViewHolder(holder: ViewHolder, section: Int, expanded: Boolean) {
        holder.key.text = headers[section]
    }

    override fun onBindFooterViewHolder(holder: ViewHolder, section: Int) {}

    override fun onBindViewHolder(holder: ViewHolder, section: Int, relativePosition: Int, absolutePosition: Int) {
        // The !! holds because getItemCount gives 0 rows for a header missing from items.
        val item = items[headers[section]]!![relativePosition]
        holder.key.text = item.key
        holder.value?.text = item.value
    }

    /**
     * Only the header view type gets the header layout; every other type gets the item layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(LayoutInflater.from(context)
        .inflate(if (viewType == VIEW_TYPE_HEADER) R.layout.layout_header_select else R.layout.item_customer_details, parent, false))

    /** A header row (its text in key) or an item row. */
    class ViewHolder(itemView: View) : SectionedViewHolder(itemView) {
        // A header layout has textHeader and an item layout has keyText; value stays null for
        // headers, and header binding never touches it.
        val key: TextView = itemView.findViewById(R.id.textHeader) ?: itemView.findViewById(R.id.keyText)
        val value: TextView? = itemView.findViewById(R.id.valueText)
    }
}
