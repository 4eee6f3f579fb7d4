/*
 * Backs an auto-complete field with a Filter. performFiltering, which the Filter runs off the main
 * thread, asks for the recipients matching the typed text. publishResults, back on the main
 * thread, replaces the shown labels with theirs.
 */
package com.calsatec.clevvermailadmin.adapters

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.Filter
import com.calsatec.clevvermailadmin.R
import com.calsatec.clevvermailadmin.activities.ListIncomingItemsActivity
import com.calsatec.clevvermailadmin.business.IncomingBusiness
import com.calsatec.clevvermailadmin.models.SearchIncomingToUser

/**
 * Suggests the recipients of the location whose label matches the typed text, and hands them to
 * the activity's resultList in the order shown.
 */
class AutoCompleteAdapter(context: Context, private val locationId: String?, textViewResourceId: Int) :
    ArrayAdapter<String>(context, R.layout.item_auto_complete, textViewResourceId) {

    private val filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // The search is called directly and must return its list here; a null constraint gives
            // no suggestions.
            val users = if (constraint == null) emptyList() else IncomingBusiness.searchToUsers(locationId, constraint.toString())
            return FilterResults().apply { values = users; count = users.size }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            val users = results.values as List<SearchIncomingToUser>
            (context as ListIncomingItemsActivity).resultList = ArrayList(users)
            clear()
            // A recipient without a label shows as an empty line rather than null.
            addAll(users.map { it.label.orEmpty() })
        }
    }

    override fun getFilter(): Filter = filter
}
