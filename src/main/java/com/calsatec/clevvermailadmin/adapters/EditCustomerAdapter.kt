/*
 * Shows customer fields in a sectioned list for editing. Each header is a key into `data`, and
 * that key's CustomerInfoItem list gives the section's rows. A select row opens a chooser dialog
 * and writes the choice into the activity's `requestChange`. An edit-text row copies its text into
 * `requestChange` on every change. Each view holder keeps the row it was last bound to in `item`,
 * so the listeners it attaches once in `init` always act on that current row. The activity's
 * `customerInfo` supplies the server lists for some choosers and must be set before those rows are
 * tapped.
 */
package com.calsatec.clevvermailadmin.adapters

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter
import com.afollestad.sectionedrecyclerview.SectionedViewHolder
import com.calsatec.clevvermailadmin.R
import com.calsatec.clevvermailadmin.activities.customer.EditCustomerActivity
import com.calsatec.clevvermailadmin.extensions.setHidden
import com.calsatec.clevvermailadmin.extensions.setTextKey
import com.calsatec.clevvermailadmin.models.CustomerInfoItem
import com.calsatec.clevvermailadmin.utils.DebugLog
import com.calsatec.clevvermailadmin.utils.LanguageUtil
import com.calsatec.clevvermailadmin.views.CMDialog
import com.calsatec.clevvermailadmin.views.CMEditText
import com.calsatec.clevvermailadmin.views.CMSelectLayout
import java.util.Locale

class EditCustomerAdapter(private val activity: EditCustomerActivity) :
    SectionedRecyclerViewAdapter<EditCustomerAdapter.ItemViewHolder>() {
    companion object {
        /**
         * Extra view type for non-select rows; onCreateViewHolder maps it to the second edit
         * layout.
         */
        const val VIEW_TYPE_EDITTEXT = 2
    }

    var headers: ArrayList<String> = arrayListOf()
        set(value) {
            // Replacing the list redraws every section, but changing the existing list in place
            // does not, because only this setter calls notifyDataSetChanged.
            field = value
            notifyDataSetChanged()
        }
    var data: HashMap<String, List<CustomerInfoItem>> = hashMapOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * A header with no entry in `data` gives an empty section rather than a crash, so the `!!`
     * lookups below only run for keys that exist.
     */
    override fun getItemCount(section: Int): Int = data[headers[section]]?.count() ?: 0

    override fun getItemViewType(section: Int, relativePosition: Int, absolutePosition: Int): Int {
        val item = data[headers[section]]!![relativePosition]
        // Select rows use the default type, VIEW_TYPE_ITEM, and its layout; every other row gets
        // the edit-text layout.
        return if (!item.isSelectLayout)
            VIEW_TYPE_EDITTEXT
        else
            super.getItemViewType(section, relativePosition, absolutePosition)
    }

    override fun getSectionCount(): Int = headers.size

    override fun onBindFooterViewHolder(holder: ItemViewHolder?, section: Int) {
        TODO("Not yet implemented")
    }

    override fun onBindHeaderViewHolder(holder: ItemViewHolder, section: Int, expanded: Boolean) {
        // Locale.ROOT keeps the uppercased header the same on every device language.
        holder.textHeader!!.text = headers[section].uppercase(Locale.ROOT)
    }

    override fun onBindViewHolder(
        holder: ItemViewHolder?,
        section: Int,
        relativePosition: Int,
        absolutePosition: Int
    ) {
        val item = data[headers[section]]!![relativePosition]
        holder!!.textTitle?.setTextKey(item.title)
        // This must come before setText below, because setText fires the holder's TextWatcher,
        // which reads `item` to pick the request field.
        holder.item = item
        if (item.isSelectLayout)
            holder.selectLayout?.setContent(item.content)
        else {
            // Because of the watcher, binding itself copies this row's content into
            // `requestChange` for types 1, 12, 14, 24 and 26, even before the user types.
            holder.etContent!!.setText(item.content)
            when (item.type) {
                // Read-only fields
                4, 5 -> {
                    holder.etContent?.isEnabled = false
                    holder.btnGenerate?.setHidden(true)
                }
                // Invoice code can be generated
                12 -> {
                    holder.btnGenerate?.setHidden(false)
                    holder.etContent?.isEnabled = true
                }
                else -> {
                    // Holders are recycled, so each branch resets the generate button and the
                    // enabled state left behind by an earlier row.
                    holder.btnGenerate?.setHidden(true)
                    holder.etContent?.isEnabled = true
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val layout = when (viewType) {
            // Section item
            VIEW_TYPE_ITEM ->
                R.layout.layout_edit_customer_info_1
            // Section header
            VIEW_TYPE_HEADER ->
                R.layout.layout_header_select
            VIEW_TYPE_EDITTEXT ->
                R.layout.layout_edit_customer_info_2
            else ->
                0
        }
        return ItemViewHolder(
            activity,
            LayoutInflater.from(parent.context)
                .inflate(layout, parent, false)
        )
    }

    /**
     * Every view lookup is nullable because one holder class serves the header layout and both row
     * layouts, and each layout holds only some of these ids.
     */
    class ItemViewHolder(activity: EditCustomerActivity, itemView: View) :
        SectionedViewHolder(itemView) {
        var item: CustomerInfoItem? = null

        val selectLayout: CMSelectLayout? = itemView.findViewById<CMSelectLayout>(R.id.selectLayout)
        val textHeader: TextView? = itemView.findViewById<TextView>(R.id.textHeader)

        val textTitle: TextView? = itemView.findViewById<TextView>(R.id.titleText)
        val etContent: CMEditText? = itemView.findViewById<CMEditText>(R.id.textInputContent)

        val btnGenerate: AppCompatImageView? = itemView.findViewById<AppCompatImageView>(R.id.buttonGenerateCode)

        init {
            // The edit button is hidden for every holder, whichever layout was inflated.
            itemView.findViewById<TextView>(R.id.buttonEdit)?.setHidden(true)

            // The listener is set once, so it reads the row type from `item` at click time. Types
            // 22 and 23 show their own dialog, and 6, 10 and 2 hand this holder to the activity;
            // each of these returns early. Types 3, 11, 13 and the yes/no group build a label list
            // and fall through to the shared dialog below. Any other type does nothing.
            selectLayout?.setOnChangeClick {
                val itemType = item!!.type
                val array = when (itemType) {
                    // The chosen index is stored directly as the flag. For example, picking the
                    // second label stores 1, so the label order here fixes the stored values.
                    3 ->
                        listOf(
                            LanguageUtil.getString(R.string.no_charge),
                            LanguageUtil.getString(R.string.charge)
                        )
                    22 -> {
                        // If the server list is null, `?: return` leaves the listener without
                        // opening a dialog. In onResult, the index maps back into the same list to
                        // get the stored value and the shown name.
                        CMDialog.showListView(
                            activity,
                            activity.customerInfo!!.pricing_type_list?.map { it.name!! }
                                ?: return@setOnChangeClick,
                            onResult = {
                                val type = activity.customerInfo!!.pricing_type_list!![it]
                                activity.requestChange.pricing_type = type.value
                                selectLayout?.setContent(type.name)
                            }
                        )
                        return@setOnChangeClick
                    }
                    6 -> {
                        activity.changePrimaryLocation(this@ItemViewHolder)
                        return@setOnChangeClick
                    }
                    10 -> {
                        activity.changeTimeZone(this@ItemViewHolder)
                        return@setOnChangeClick
                    }
                    2 -> {
                        activity.changeStatus(this@ItemViewHolder)
                        return@setOnChangeClick
                    }
                    23 -> {
                        // This works like type 22: `partner_code` is stored in the request, and
                        // `partner_code_name` is shown in the row.
                        CMDialog.showListView(
                            activity,
                            activity.customerInfo!!.marketing_partner_list?.map { it.partner_code_name!! }
                                ?: return@setOnChangeClick,
                            onResult = {
                                val item = activity.customerInfo!!.marketing_partner_list!![it]
                                activity.requestChange.partner_code = item.partner_code
                                selectLayout?.setContent(item.partner_code_name)
                            }
                        )
                        return@setOnChangeClick
                    }
                    11 -> {
                        // A null or empty invoice type list opens no dialog. Otherwise the labels
                        // become `array`, and onChosen maps the index back to the same
                        // `label_invoice_type` entry.
                        val invoiceTypes =
                            activity.customerInfo!!.label_invoice_type?.map { it.txt!! }
                        if (invoiceTypes == null || invoiceTypes.isEmpty())
                            return@setOnChangeClick
                        else invoiceTypes
                    }
                    13 ->
                        listOf(
                            LanguageUtil.getString(R.string.no_verify),
                            LanguageUtil.getString(R.string.require_verify)
                        )
                    // For all of these yes/no types, choosing "no" stores 0 and "yes" stores 1 in
                    // the matching request flag.
                    7, 9, 8, 16, 17, 18, 19, 20, 21, 15, 27, 25 ->
                        listOf(
                            LanguageUtil.getString(R.string.no),
                            LanguageUtil.getString(R.string.yes)
                        )
                    else -> return@setOnChangeClick
                }
                // Every type that reaches this point has a branch here. A new type added to the
                // arms above also needs a branch, or its dialog would store nothing.
                val onChosen: (Int) -> Unit = { i ->
                    when (itemType) {
                        3 -> { activity.requestChange.charge_fee_flag = i; selectLayout?.setContent(array[i]) }
                        11 -> {
                            // The `i` here is a position in the list the labels were built from,
                            // so it selects the entry the user saw. Its `value`, not the label
                            // text, goes into the request.
                            val invoiceLabel = activity.customerInfo!!.label_invoice_type!![i]
                            selectLayout?.setContent(invoiceLabel.txt)
                            activity.requestChange.invoice_type = invoiceLabel.value
                        }
                        13 -> { selectLayout?.setContent(array[i]); activity.requestChange.required_verification_flag = i }
                        7 -> { activity.requestChange.allow_pickup_process_flag = i; selectLayout?.setContent(array[i]) }
                        8 -> { activity.requestChange.allow_collect_accross_postbox_flag = i; selectLayout?.setContent(array[i]) }
                        25 -> { activity.requestChange.allow_collect_accross_user_flag = i; selectLayout?.setContent(array[i]) }
                        9 -> { activity.requestChange.support_amex_card_flag = i; selectLayout?.setContent(array[i]) }
                        16 -> { activity.requestChange.allow_month_contract_flag = i; selectLayout?.setContent(array[i]) }
                        17 -> { activity.requestChange.auto_trash_flag = i; selectLayout?.setContent(array[i]) }
                        18 -> { activity.requestChange.allow_disable_item_labeling_flag = i; selectLayout?.setContent(array[i]) }
                        19 -> { activity.requestChange.allow_being_charge_pickup_flag = i; selectLayout?.setContent(array[i]) }
                        20 -> { activity.requestChange.show_mobile_adv_flag = i; selectLayout?.setContent(array[i]) }
                        21 -> { activity.requestChange.enable_trustpilot_flag = i; selectLayout?.setContent(array[i]) }
                        15 -> { activity.requestChange.required_prepayment_flag = i; selectLayout?.setContent(array[i]) }
                        27 -> { activity.requestChange.enable_affiliate_menu_flag = i; selectLayout?.setContent(array[i]) }
                    }
                }
                CMDialog.showListView(activity, array, onResult = onChosen)
            }

            btnGenerate?.setOnClickListener {
                // The holder is passed so the activity can write the generated code back into this
                // row.
                activity.generateInvoiceCode(this)
            }

            etContent?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                // This runs for programmatic setText during binding as well as for typing. It
                // reads the field's current text instead of `s`. Types not listed, such as the
                // disabled 4 and 5, write nothing.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    val content: String = etContent!!.text.toString()
                    DebugLog.d("Text Change: $content")
                    // `item` is assigned before setText in onBindViewHolder, so the first call
                    // made while binding already sees the new row's type.
                    when (item!!.type) {
                        1 ->
                            activity.requestChange.email = content
                        12 ->
                            activity.requestChange.invoice_code = content
                        14 ->
                            activity.requestChange.shipping_factor_fc = content
                        24 ->
                            activity.requestChange.min_enterprise_user = content
                        26 ->
                            activity.requestChange.min_enterprise_postbox = content
                    }
                }
            })
        }
    }
}
