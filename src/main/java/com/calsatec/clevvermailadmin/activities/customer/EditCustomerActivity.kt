/*
 * Edits one customer passed in as a parcel. It fetches the customer's info, copies the server's
 * customer into requestChange and turns the three sections of row types into rows for the adapter,
 * each showing its current value. The change methods take a row's holder, list the choices, and
 * write a pick into requestChange and onto the row. Save posts requestChange and reloads. The
 * address is edited in a fragment placed over the screen, on a copy of the stored address, which
 * replaces the stored one only once the server has saved it.
 */
package com.calsatec.clevvermailadmin.activities.customer

import android.view.View
import com.calsatec.clevvermailadmin.R
import com.calsatec.clevvermailadmin.activities.BaseActivity
import com.calsatec.clevvermailadmin.adapters.EditCustomerAdapter
import com.calsatec.clevvermailadmin.adapters.EditCustomerAdapter.ItemViewHolder
import com.calsatec.clevvermailadmin.business.BaseBusiness
import com.calsatec.clevvermailadmin.business.BaseResponse
import com.calsatec.clevvermailadmin.business.CustomerBusiness
import com.calsatec.clevvermailadmin.business.requests.CustomerChangeRequest
import com.calsatec.clevvermailadmin.business.requests.CustomerRequest
import com.calsatec.clevvermailadmin.databinding.ActivityEditCustomerBinding
import com.calsatec.clevvermailadmin.fragments.EditAddressFragment
import com.calsatec.clevvermailadmin.models.CMCustomer
import com.calsatec.clevvermailadmin.models.CustomerAddress
import com.calsatec.clevvermailadmin.models.CustomerInfo
import com.calsatec.clevvermailadmin.models.CustomerInfoItem
import com.calsatec.clevvermailadmin.utils.LanguageUtil
import com.calsatec.clevvermailadmin.views.CMDialog

class EditCustomerActivity : BaseActivity<ActivityEditCustomerBinding>(ActivityEditCustomerBinding::inflate) {

    companion object {
        const val EXTRA_CUSTOMER_DETAIL = "com.calsatec.clevvermailadmin.extras.EXTRA_CUSTOMER_DETAIL"
    }

    /**
     * Set by each successful load; content and the change methods read it with !!, so they need a
     * load to have succeeded first.
     */
    var customerInfo: CustomerInfo? = null
    /**
     * The edited customer: each load replaces it with the server's own copy, the pickers write
     * into it, and save sends it as it stands.
     */
    var requestChange = CustomerChangeRequest()
    /**
     * Read from the extras in initViews; it gives the id for every request and the values of the
     * code and postbox name rows.
     */
    private var customer: CMCustomer? = null
    private val adapter by lazy { EditCustomerAdapter(this) }

    //Rows: the types of each section, the title of each type (1-27), the types edited as text
    private val sections = linkedMapOf(
        R.string.customer_information to listOf(4, 5, 1, 2, 6, 10),
        R.string.invoicing_information to listOf(3, 11, 12, 22, 23, 14, 15, 16),
        R.string.services to listOf(7, 19, 8, 25, 9, 13, 17, 18, 20, 21, 27, 24, 26)
    )
    /**
     * Index 0 is a filler so that titles[type] is the title of types 1 to 27; there are 28
     * entries.
     */
    private val titles = intArrayOf(
        0, R.string.email, R.string.status, R.string.charge_status, R.string.customer_code, R.string.postbox_name,
        R.string.primary_location, R.string.pickup, R.string.collect_postboxes, R.string.amex, R.string.time_zone,
        R.string.invoice_type, R.string.cust_invoice_code, R.string.verification, R.string.shipping_factor,
        R.string.prepayment, R.string.month_contract, R.string.auto_trash, R.string.no_labeling, R.string.pickup_charged,
        R.string.mobile_ads, R.string.trustpilot, R.string.pricing_type, R.string.partner, R.string.min_users,
        R.string.collect_users, R.string.min_postboxes, R.string.affiliate_menu
    )
    /**
     * For these types the last CustomerInfoItem argument is false, and for all other types it is
     * true.
     */
    private val textRows = listOf(1, 4, 5, 12, 14, 24, 26)

    override fun getTitleRes() = R.string.edit_customer

    override fun initViews() {
        super.initViews()
        binding.recyclerView.adapter = adapter
        // Every row keeps its view, so scrolling back rebinds none (a rebind puts back the first value).
        binding.recyclerView.setItemViewCacheSize(titles.size + sections.size)
        customer = intent.extras!!.getParcelable(EXTRA_CUSTOMER_DETAIL)
    }

    override fun reloadData(result: ((Boolean, BaseResponse?) -> Unit)?) {
        // Replaces the base location load, so only the customer info is fetched; each success
        // rebuilds the rows, and a failure leaves the old ones.
        CustomerBusiness.getInfo(this, customerRequest()) { success, response ->
            if (success) {
                customerInfo = response!!.result as CustomerInfo
                // The server's customer becomes the request, so untouched fields go back as they
                // were; with none, an empty request is edited.
                requestChange = customerInfo!!.customer ?: CustomerChangeRequest()
                // Keyed by the translated section title, with headers kept in the linkedMapOf
                // order; for example, the services section gives 13 rows.
                adapter.data = HashMap(sections.entries.associate { (title, types) ->
                    LanguageUtil.getString(title) to types.map { CustomerInfoItem(titles[it], content(it), it, it !in textRows) }
                })
                adapter.headers = ArrayList(sections.keys.map { LanguageUtil.getString(it) })
            }
        }
    }

    /** A row's current value: its text, or the label of its current choice (a missing flag is 0). */
    private fun content(type: Int): String? {
        val r = requestChange
        val info = customerInfo!!
        // Types with a return give their value at once; only the flag types fall through to the
        // labels below, and any type not listed reads the affiliate menu flag.
        val flag = when (type) {
            1 -> return r.email
            2 -> return r.status
            4 -> return customer?.customer_code
            5 -> return customer?.postbox_name
            // A location id with no match in location_list shows no value; types 11, 22 and 23
            // behave the same way.
            6 -> return info.location_list?.find { it.id == r.primary_location_id }?.location_name
            10 -> return r.timezone
            11 -> return info.label_invoice_type?.find { it.value == r.invoice_type }?.txt
            12 -> return r.invoice_code
            14 -> return r.shipping_factor_fc
            22 -> return info.pricing_type_list?.find { it.value == r.pricing_type }?.name
            23 -> return info.marketing_partner_list?.find { it.partner_code == r.partner_code }?.partner_code_name
            24 -> return r.min_enterprise_user
            26 -> return r.min_enterprise_postbox
            3 -> r.charge_fee_flag
            7 -> r.allow_pickup_process_flag
            8 -> r.allow_collect_accross_postbox_flag
            9 -> r.support_amex_card_flag
            13 -> r.required_verification_flag
            15 -> r.required_prepayment_flag
            16 -> r.allow_month_contract_flag
            17 -> r.auto_trash_flag
            18 -> r.allow_disable_item_labeling_flag
            19 -> r.allow_being_charge_pickup_flag
            20 -> r.show_mobile_adv_flag
            21 -> r.enable_trustpilot_flag
            25 -> r.allow_collect_accross_user_flag
            else -> r.enable_affiliate_menu_flag
        } ?: 0
        // A flag picks its label by index: type 3 with charge_fee_flag 1 shows the charge string
        // and with 0 the no-charge one, while a flag of 2 or more shows nothing through getOrNull.
        val labels = when (type) {
            3 -> listOf(R.string.no_charge, R.string.charge)
            13 -> listOf(R.string.no_verify, R.string.require_verify)
            else -> listOf(R.string.no, R.string.yes)
        }
        return labels.getOrNull(flag)?.let { LanguageUtil.getString(it) }
    }

    fun changePrimaryLocation(holder: ItemViewHolder) =
        pick(holder, customerInfo!!.location_list, { it.location_name }) { requestChange.primary_location_id = it.id }

    fun changeTimeZone(holder: ItemViewHolder) = pick(holder, customerInfo!!.timezone_list) { requestChange.timezone = it }

    fun changeStatus(holder: ItemViewHolder) = pick(holder, customerInfo!!.status_list) { requestChange.status = it }

    /** Lists the choices by label; the pick goes to onPick and onto the row. */
    private fun <T> pick(holder: ItemViewHolder, list: List<T>?, label: (T) -> String? = { "$it" }, onPick: (T) -> Unit) {
        // A null list shows no dialog; the default label is the item's own text, as for the time
        // zone and status lists.
        val items = list?.map(label) ?: return
        CMDialog.showListView(this, items) {
            onPick(list[it])
            // The row shows the picked label at once, since content is only read again on the next
            // load.
            holder.selectLayout?.setContent(items[it])
        }
    }

    /**
     * When the server answers, the new code is written into the row's text field.
     */
    fun generateInvoiceCode(holder: ItemViewHolder) =
        CustomerBusiness.generateInvoiceCode(this, customerRequest()) { success, response ->
            if (success) holder.etContent?.setText(response!!.result as String)
        }

    override fun onClick(v: View?) {
        when (v?.id) {
            // A successful save reloads, which replaces requestChange and every row with what the
            // server now holds; a failed save keeps the edits.
            R.id.buttonSave -> CustomerBusiness.updateCustomer(this, requestChange) { success, _ -> if (success) reloadData() }
            R.id.buttonAddress -> showAddress()
        }
    }

    private fun showAddress() {
        // Before the first load there is nothing to edit, and the button does nothing.
        val info = customerInfo ?: return
        val fragment = EditAddressFragment()
        // commitNow adds the fragment at once, so its views are there for the lines below.
        supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, fragment).commitNow()
        // A copy: the fragment writes its edits into it, and only a saved address replaces the stored one.
        val address = info.customer_address?.let { BaseBusiness.gson.fromJson(BaseBusiness.gson.toJson(it), CustomerAddress::class.java) } ?: CustomerAddress()
        // The copy is tied to this customer's id before the fragment sees it.
        address.customer_id = customer!!.customer_id
        fragment.buttonCountry.setPlaceholderKey(R.string.forwarding_country)
        // The address setter selects its country among countries: one without a country goes first.
        if (address.shipment_country != null) fragment.countries = info.countries
        fragment.customerAddress = address
        fragment.countries = info.countries
        // False closes without saving. True sends the fragment's address, and the stored address
        // is replaced and the fragment closed only after the server saves it, so a failed save
        // keeps the form open.
        fragment.onResult = { save, response ->
            if (!save) close(fragment)
            else CustomerBusiness.updateAddress(this, response!!.result as CustomerAddress) { success, saved ->
                if (success) {
                    info.customer_address = saved!!.result as CustomerAddress
                    close(fragment)
                }
            }
        }
    }

    private fun close(fragment: EditAddressFragment) = supportFragmentManager.beginTransaction().remove(fragment).commit()

    /**
     * Each call builds a fresh request that carries only the customer's id.
     */
    private fun customerRequest() = CustomerRequest().apply { customer_id = customer!!.customer_id }
}
