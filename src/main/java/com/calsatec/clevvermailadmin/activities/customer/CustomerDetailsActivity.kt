/*
 * Shows one customer's details: initViews sets up the sectioned adapter and reads the customer
 * from the intent, reloadData fetches that customer's details by id, and showInfo fills the
 * summary views and builds five labelled sections. Each set* method writes one or two label/value
 * row lists into the shared items map. Each map key is the same localized header string that
 * showInfo passes to setHeaders, so the keys and headers must match exactly. initViews must run
 * before reloadData, because the request reads the customer set there.
 */
package com.calsatec.clevvermailadmin.activities.customer

import com.calsatec.clevvermailadmin.R
import com.calsatec.clevvermailadmin.activities.BaseActivity
import com.calsatec.clevvermailadmin.adapters.CustomerDetailsAdapter
import com.calsatec.clevvermailadmin.business.BaseResponse
import com.calsatec.clevvermailadmin.business.CustomerBusiness
import com.calsatec.clevvermailadmin.business.requests.CustomerRequest
import com.calsatec.clevvermailadmin.databinding.ActivityCustomerDetailsBinding
import com.calsatec.clevvermailadmin.models.CMCustomer
import com.calsatec.clevvermailadmin.models.CustomerDetails
import com.calsatec.clevvermailadmin.models.ItemList
import com.calsatec.clevvermailadmin.utils.LanguageUtil

class CustomerDetailsActivity : BaseActivity<ActivityCustomerDetailsBinding>(ActivityCustomerDetailsBinding::inflate) {

    /**
     * Set only in reloadData's success callback; showInfo and every set* method dereference it
     * with !!, so they may run only after a successful load.
     */
    private var customerDetails : CustomerDetails? = null
    /**
     * Read from the intent extras in initViews; only its customer_id is used here, to build the
     * details request.
     */
    private var customer : CMCustomer? = null
    private var adapter : CustomerDetailsAdapter? = null
    /**
     * Returned by getTitleRes and never reassigned in this class, so the title is always the
     * customer_details string.
     */
    private var titleKey = R.string.customer_details
    /**
     * Section header text mapped to that section's rows. The map is never cleared, so a second
     * successful reload overwrites the same five keys instead of adding new ones.
     */
    private var items = hashMapOf<String, List<ItemList>>()

    override fun getTitleRes(): Int {
        return titleKey
    }

    /**
     * Eight billing rows, ending with the current total, stored under the current invoicing
     * header; values are passed through unchanged.
     */
    private fun setCurrentInvoicing() {
        val customerDetails = customerDetails!!
        val json = arrayListOf<ItemList>()
        json.add(ItemList(LanguageUtil.getString(R.string.postboxes), customerDetails.postboxes))
        json.add(ItemList(LanguageUtil.getString(R.string.env_scan), customerDetails.envelope_scanning))
        json.add(ItemList(LanguageUtil.getString(R.string.scanning), customerDetails.scanning))
        json.add(ItemList(LanguageUtil.getString(R.string.additional_item), customerDetails.additional_items))
        json.add(ItemList(LanguageUtil.getString(R.string.additional_scanning_item), customerDetails.additional_scanning_items))
        json.add(ItemList(LanguageUtil.getString(R.string.shipping_handling), customerDetails.shipping_handling))
        json.add(ItemList(LanguageUtil.getString(R.string.storing_items), customerDetails.storing_items))
        json.add(ItemList(LanguageUtil.getString(R.string.current_total), customerDetails.current_total))
        items[LanguageUtil.getString(R.string.current_invoicing_details)] = json
    }

    /**
     * Builds the shipping and invoicing sections separately. A null address object, or a null
     * field, shows "N/A" on that row. For example, if customer_shipping_address is null, all eight
     * shipping rows read N/A, while the invoicing rows still come from their own object.
     */
    private fun setCustomerAddress() {
        val customerDetails = customerDetails!!
        val customerShipping = customerDetails.customer_shipping_address
        val json = arrayListOf<ItemList>()
        json.add(ItemList(LanguageUtil.getString(R.string.forwarding_name), customerShipping?.shipment_address_name ?: "N/A"))
        json.add(ItemList(LanguageUtil.getString(R.string.forwarding_company), customerShipping?.shipment_company ?: "N/A"))
        json.add(ItemList(LanguageUtil.getString(R.string.forwarding_street), customerShipping?.shipment_street ?: "N/A"))
        json.add(ItemList(LanguageUtil.getString(R.string.forwarding_postcode), customerShipping?.shipment_postcode ?: "N/A"))
        json.add(ItemList(LanguageUtil.getString(R.string.forwarding_city), customerShipping?.shipment_city ?: "N/A"))
        json.add(ItemList(LanguageUtil.getString(R.string.forwarding_region), customerShipping?.shipment_region ?: "N/A"))
        json.add(ItemList(LanguageUtil.getString(R.string.forwarding_country), customerShipping?.shipment_country_name ?: "N/A"))
        json.add(ItemList(LanguageUtil.getString(R.string.forwarding_phone), customerShipping?.shipment_phone_number ?: "N/A"))
        items[LanguageUtil.getString(R.string.shipping_information)] = json

        val customerInvoicing = customerDetails.customer_invoice_address
        val json1 = arrayListOf<ItemList>()
        json1.add(ItemList(LanguageUtil.getString(R.string.invoicing_name), customerInvoicing?.invoicing_address_name ?: "N/A"))
        json1.add(ItemList(LanguageUtil.getString(R.string.invoicing_company), customerInvoicing?.invoicing_company ?: "N/A"))
        json1.add(ItemList(LanguageUtil.getString(R.string.invoicing_street), customerInvoicing?.invoicing_street ?: "N/A"))
        json1.add(ItemList(LanguageUtil.getString(R.string.invoicing_postcode), customerInvoicing?.invoicing_postcode ?: "N/A"))
        json1.add(ItemList(LanguageUtil.getString(R.string.invoicing_city), customerInvoicing?.invoicing_city ?: "N/A"))
        json1.add(ItemList(LanguageUtil.getString(R.string.invoicing_region), customerInvoicing?.invoicing_region ?: "N/A"))
        json1.add(ItemList(LanguageUtil.getString(R.string.invoicing_country), customerInvoicing?.invoicing_country_name ?: "N/A"))
        json1.add(ItemList(LanguageUtil.getString(R.string.invoicing_phone), customerInvoicing?.invoicing_phone_number ?: "N/A"))
        items[LanguageUtil.getString(R.string.invoicing_information)] = json1
    }

    /**
     * Throws if account_type, scan_item or customer is null. The three postbox counts are turned
     * into text with toString.
     */
    private fun setCustomerInformation() {
        val customerDetails = customerDetails!!
        val json = arrayListOf<ItemList>()
        json.add(ItemList(LanguageUtil.getString(R.string.account_type), customerDetails.account_type!!))
        json.add(ItemList(LanguageUtil.getString(R.string.standard_payment_method), customerDetails.standard_payment_method))
        json.add(ItemList(LanguageUtil.getString(R.string.num_free_postbox), customerDetails.free_postbox_count.toString()))
        json.add(ItemList(LanguageUtil.getString(R.string.num_private_postbox), customerDetails.private_postbox_count.toString()))
        json.add(ItemList(LanguageUtil.getString(R.string.num_business_postbox), customerDetails.business_postbox_count.toString()))
        json.add(ItemList(LanguageUtil.getString(R.string.activation_status), customerDetails.customer_activated))
        json.add(ItemList(LanguageUtil.getString(R.string.charge_status), customerDetails.customer_charge_fee))
        // Must be non-null or the !! throws. The next three rows show its envelope-scan,
        // document-scan and shipment counts under the monthly labels.
        val scanDetails = customerDetails.scan_item!!
        json.add(ItemList(LanguageUtil.getString(R.string.env_scan_in_month), scanDetails.envelope_scan_number))
        json.add(ItemList(LanguageUtil.getString(R.string.scan_in_month), scanDetails.document_scan_number))
        json.add(ItemList(LanguageUtil.getString(R.string.shipment_in_month), scanDetails.shipping_number))
        json.add(ItemList(LanguageUtil.getString(R.string.cust_invoice_code), customerDetails.customer!!.invoice_code))
        val vatDetails = customerDetails.vat
        // vat may be null; then a null value is passed for the VAT case row.
        json.add(ItemList(LanguageUtil.getString(R.string.vat_case), vatDetails?.vat_case))
        json.add(ItemList(LanguageUtil.getString(R.string.vat_rate), customerDetails.vat_rate))
        items[LanguageUtil.getString(R.string.customer_information)] = json
    }

    /**
     * The first seven rows pass the customer's completion flags through as they come; only the
     * cloud row is computed here.
     */
    private fun setActivationStatus() {
        val customerDetails = customerDetails!!
        val customer = customerDetails.customer!!
        val json = arrayListOf<ItemList>()
        json.add(ItemList(LanguageUtil.getString(R.string.shipping_address), customer.shipping_address_completed))
        json.add(ItemList(LanguageUtil.getString(R.string.incoicing_address), customer.invoicing_address_completed))
        json.add(ItemList(LanguageUtil.getString(R.string.postbox_name), customer.postbox_name_flag))
        json.add(ItemList(LanguageUtil.getString(R.string.name_company_address), customer.name_comp_address_flag))
        json.add(ItemList(LanguageUtil.getString(R.string.city_address), customer.city_address_flag))
        json.add(ItemList(LanguageUtil.getString(R.string.payment_details), customer.payment_detail_flag))
        json.add(ItemList(LanguageUtil.getString(R.string.email_confirmation), customer.email_confirm_flag))
        // "1" when any customer_cloud object is present, "0" when it is null; no field of the
        // cloud object is read.
        val cloudFlag = if (customerDetails.customer_cloud != null) {
            "1"
        } else {
            "0"
        }
        json.add(ItemList(LanguageUtil.getString(R.string.cloud_information), cloudFlag))
        items[LanguageUtil.getString(R.string.activation_information)] = json
    }

    /**
     * Fills the summary views, then sets the headers, then runs all four section builders, and
     * only then hands the map to the adapter, so the adapter receives every section at once.
     */
    private fun showInfo() {
        val customerDetails = customerDetails!!
        val customer = customerDetails.customer
        val postbox = customerDetails.main_postbox

        // Throws if the details carry no customer. main_postbox may be null, in which case the
        // name and company get null content.
        binding.customerIdView.setContent(customer!!.customer_code)
        binding.nameView.setContent(postbox?.name)
        binding.companyView.setContent(postbox?.company)
        binding.emailVIew.setContent(customer.email)
        binding.nextIncomingView.setContent(customerDetails.next_invoices_date)
        binding.layoutDetails.accountTypeText.setText(customerDetails.account_type)
        binding.layoutDetails.accountStatusText.setText(customerDetails.customer_status)
        binding.layoutDetails.chargeFeeText.setText(customerDetails.customer_charge_fee)
        // Null counts are treated as 0, so free 1, private null and business 2 gives 3 postboxes.
        val totalCount = (customerDetails.free_postbox_count ?: 0) +
            (customerDetails.private_postbox_count ?: 0) +
            (customerDetails.business_postbox_count ?: 0)
        binding.layoutDetails.postboxesNumText.setText(totalCount.toString())

        val headers = arrayListOf<String>()
        headers.add(LanguageUtil.getString(R.string.current_invoicing_details))
        headers.add(LanguageUtil.getString(R.string.shipping_information))
        headers.add(LanguageUtil.getString(R.string.invoicing_information))
        headers.add(LanguageUtil.getString(R.string.customer_information))
        headers.add(LanguageUtil.getString(R.string.activation_information))
        // These five strings fix the section titles. Each one must equal a key written by the set*
        // calls below, or its rows are not found under that header.
        adapter!!.setHeaders(headers)
        setCurrentInvoicing()
        setCustomerAddress()
        setCustomerInformation()
        setActivationStatus()

        adapter!!.setItems(items)
    }

    override fun initViews() {
        super.initViews()
        adapter = CustomerDetailsAdapter(this)
        // Asks the adapter not to show headers for sections that have no rows.
        adapter!!.shouldShowHeadersForEmptySections(false)
        binding.recyclerView.adapter = adapter
        // Throws if the activity was started without extras; the key is the constant defined on
        // EditCustomerActivity.
        customer = intent.extras!!.getParcelable(EditCustomerActivity.EXTRA_CUSTOMER_DETAIL)
    }

    /**
     * Asks CustomerBusiness for the details of the customer read in initViews. On success it
     * stores the result and redraws; on failure nothing on screen changes.
     */
    override fun reloadData(result: ((Boolean, BaseResponse?) -> Unit)?) {
        val request = CustomerRequest()
        request.customer_id = customer!!.customer_id
        CustomerBusiness.getDetails(this, request) { success, response ->
            if (success) {
                // The cast throws if the response result is not a CustomerDetails. !! throws if a
                // successful call returns no response.
                customerDetails = response!!.result as CustomerDetails
                showInfo()
            }
        }
    }
}
