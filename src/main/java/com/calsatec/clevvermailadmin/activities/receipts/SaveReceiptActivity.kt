/*
 * Lets a user add a new receipt or edit an existing one: pick category, partner, location,
 * reimbursement, currency and date, type amounts and text, and attach a scanned file. initViews
 * reads the receipt from the intent, where a null id means add mode, and prepares placeholders and
 * the date dialog. reloadData fetches ReceiptDetails, keeps the server's receipt when one comes
 * back and calls showDetail to fill the form. Choosing a partner clears the location and refetches
 * it, and saving runs checkValid before sending a SaveReceiptRequest and closing with RESULT_OK on
 * success.
 */
package com.calsatec.clevvermailadmin.activities.receipts

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import com.calsatec.clevvermailadmin.R
import com.calsatec.clevvermailadmin.activities.BaseActivity
import com.calsatec.clevvermailadmin.activities.todo.UploadFilesActivity
import com.calsatec.clevvermailadmin.business.BaseResponse
import com.calsatec.clevvermailadmin.business.ReceiptBusiness
import com.calsatec.clevvermailadmin.business.requests.ReceiptRequest
import com.calsatec.clevvermailadmin.business.requests.SaveReceiptRequest
import com.calsatec.clevvermailadmin.business.requests.UploadFileRequest
import com.calsatec.clevvermailadmin.constants.ScanType
import com.calsatec.clevvermailadmin.databinding.ActivitySaveReceiptBinding
import com.calsatec.clevvermailadmin.extensions.setHidden
import com.calsatec.clevvermailadmin.models.CMReceipt
import com.calsatec.clevvermailadmin.models.CurrencyRate
import com.calsatec.clevvermailadmin.models.ItemList
import com.calsatec.clevvermailadmin.models.Partner
import com.calsatec.clevvermailadmin.models.ReceiptDetails
import com.calsatec.clevvermailadmin.utils.CMUserUtils
import com.calsatec.clevvermailadmin.utils.CommonUtils
import com.calsatec.clevvermailadmin.utils.LanguageUtil
import com.calsatec.clevvermailadmin.utils.UIUtils
import com.calsatec.clevvermailadmin.views.CMDialog
import java.io.File
import java.util.Calendar
import java.util.Locale

/**
 * Acts as its own DatePickerDialog listener, so the dialog built in initViews reports the chosen
 * day back through onDateSet.
 */
class SaveReceiptActivity : BaseActivity<ActivitySaveReceiptBinding>(ActivitySaveReceiptBinding::inflate),
    DatePickerDialog.OnDateSetListener {

    /**
     * Intent extra keys: EXTRA_RECEIPT carries a parcelable CMReceipt to edit, and
     * EXTRA_RECEIPT_NO a string that initViews reads into receiptNo.
     */
    companion object {
        const val EXTRA_RECEIPT = "com.calsatec.clevvermailadmin..extras.EXTRA_RECEIPT"
        const val EXTRA_RECEIPT_NO = "com.calsatec.clevvermailadmin..extras.EXTRA_RECEIPT_NO"
    }

    /**
     * Built in initViews, so buttonDate cannot open it before initViews has run.
     */
    private lateinit var datePickerDialog: DatePickerDialog
    /**
     * Partner choices for the picker; first set in showDetail, then replaced whenever the
     * partners-of-location call succeeds.
     */
    private var partners: Array<Partner>? = null
    /**
     * The receipt being edited; a null id selects add mode throughout, and local_file_path holds
     * the server path of the attached file.
     */
    private lateinit var receipt: CMReceipt
    /**
     * Server response holding the picker lists; null until reloadData succeeds, so picker clicks
     * that need it return early before then.
     */
    private var receiptDetails: ReceiptDetails? = null
    private var receiptNo: String? = null
    /**
     * The key shipping_to_customer turns on the envelope, tracking and postal charge fields, plus
     * extra handling in checkValid and the currency picker.
     */
    internal var selectedCategory: ItemList? = null
    /**
     * Currency the typed amounts are currently expressed in; the currency picker divides by this
     * rate before switching.
     */
    internal var selectedCurrency: CurrencyRate? = null
    private var selectedPartner: Partner? = null
    private var selectedReimbursement: ItemList? = null

    // Lets a focused multi-line field scroll inside its scrolling parent
    @SuppressLint("ClickableViewAccessibility")
    private fun addScroll(editText: EditText) {
        // Runs on every touch of the field; returning false lets the EditText still handle the
        // touch itself.
        editText.setOnTouchListener { v, event ->
            if (editText.hasFocus()) {
                // While focused, stops the parent from taking over the gesture so the field's own
                // text scrolls.
                v.parent.requestDisallowInterceptTouchEvent(true)
                when (event.action and MotionEvent.ACTION_MASK) {
                    // A scroll event hands interception back to the parent and is consumed here.
                    MotionEvent.ACTION_SCROLL -> {
                        v.parent.requestDisallowInterceptTouchEvent(false)
                        return@setOnTouchListener true
                    }
                }
            }
            return@setOnTouchListener false
        }
    }

    private fun callAPIGetLocationOfPartner() {
        // Uses the chosen partner's id, falling back to the receipt's stored partner when none is
        // chosen or it has no id.
        val request = ReceiptRequest()
        request.partner_id = this.selectedPartner?.partner_id ?: this.receipt.partner_id
        ReceiptBusiness.getLocationsOfPartner(this, request) { success, response ->
            if (success) {
                val receiptDetails = response!!.result as ReceiptDetails
                // Only the selected_location id is used; it is matched against the locations
                // already loaded, so an id absent from that list leaves the location unset and
                // shows the required placeholder.
                this.selectedLocation = this.locations?.find {
                    it.id == receiptDetails.selected_location
                }
                if (this.selectedLocation != null) {
                    locationButton!!.text = this.selectedLocation?.location_name
                } else {
                    locationButton!!.setPlaceholder("${LanguageUtil.getString(R.string.location)}*")
                }
            }
        }
    }

    private fun callAPIGetPartnersOfLocation() {
        // Sends the current location id, which is null while no location is chosen.
        val request = ReceiptRequest()
        request.location_id = this.selectedLocation?.id
        ReceiptBusiness.getPartnersOfLocation(this, request) { success, response ->
            if (success) {
                val receiptDetails = response!!.result as ReceiptDetails
                // The returned list replaces the partner choices, and the partner the server marks
                // as selected is picked from it; no match clears the choice and restores the
                // placeholder.
                this.partners = receiptDetails.list_partners

                this.setSelectedPartner(this.partners?.find {
                    it.partner_id == receiptDetails.selected_partner
                })
                if (this.selectedPartner != null) {
                    this.binding.buttonPartner.text = this.selectedPartner?.partner_name
                } else {
                    this.binding.buttonPartner.setPlaceholder("${LanguageUtil.getString(R.string.partner)}*")
                }
            }
        }
    }

    /**
     * Checks the form in a fixed order and stops at the first problem, showing one dialog for it
     * and, for text fields, focusing that field when the dialog closes; returns true only when
     * every check passes.
     */
    private fun checkValid(): Boolean {
        if (this.selectedCategory == null) {
            CMDialog.showSimpleDialog(this, R.string.msg_ask_select_category)
            return false
        }
        if (this.selectedPartner == null) {
            CMDialog.showSimpleDialog(this, R.string.msg_ask_select_partner)
            return false
        }
        if (this.selectedLocation == null) {
            CMDialog.showSimpleDialog(this, R.string.msg_ask_select_location)
            return false
        }
        // Envelope id and tracking number are required only while visible, which
        // setSelectedCategory ties to the shipping category.
        if (this.binding.textInputEnvelopeId.visibility == View.VISIBLE) {
            if (this.binding.textInputEnvelopeId.text.isNullOrBlank()) {
                CMDialog.showSimpleDialog(this, R.string.msg_ask_enter_envelope_id) {
                    this.binding.textInputEnvelopeId.becomeFirstResponder()
                }
                return false
            }
        }
        if (this.binding.textInputVAT.text.isNullOrBlank()) {
            CMDialog.showSimpleDialog(this, R.string.msg_ask_enter_vat) {
                this.binding.textInputVAT.becomeFirstResponder()
            }
            return false
        }
        if (this.binding.textInputAmount.text.isNullOrBlank()) {
            CMDialog.showSimpleDialog(this, R.string.msg_ask_enter_amount) {
                this.binding.textInputAmount.becomeFirstResponder()
            }
            return false
        }
        if (this.binding.textInputTrackingNumber.visibility == View.VISIBLE) {
            if (this.binding.textInputTrackingNumber.text.isNullOrBlank()) {
                CMDialog.showSimpleDialog(this, R.string.msg_ask_enter_tracking_number) {
                    this.binding.textInputTrackingNumber.becomeFirstResponder()
                }
                return false
            }
        }
        if (this.binding.textInputDescription.text.isNullOrBlank()) {
            CMDialog.showSimpleDialog(this, R.string.msg_ask_enter_des) {
                this.binding.textInputDescription.becomeFirstResponder()
            }
            return false
        }
        // For shipping, a comment becomes required when the net amount exceeds a positive postal
        // charge: amount 50 with charge 30 and no comment fails, while a charge of 0 or an empty
        // one skips the check. Commas are stripped from the charge because it is shown formatted.
        if (this.selectedCategory?.key == "shipping_to_customer") {
            val netAmount = binding.textInputAmount.text.toString().toDouble()
            val totalShippingCost = binding.textInputPostalCharge.text.toString().replace(",", "").toDoubleOrNull()
            if (binding.textInputComment.text.isNullOrBlank() && totalShippingCost != null && totalShippingCost > 0 && netAmount > totalShippingCost) {
                CMDialog.showSimpleDialog(this, R.string.msg_ask_input_comment_receipt) {
                    this.binding.textInputComment.becomeFirstResponder()
                }
                return false
            }
        }

        // The attachment counts as present once the upload screen has returned a server file path.
        if (this.receipt.local_file_path == null) {
            CMDialog.showSimpleDialog(this, R.string.msg_ask_upload_file)
            return false
        }

        return true
    }

    /**
     * Besides storing the category and its label, shows or hides the shipping-only fields to
     * match.
     */
    private fun setSelectedCategory(value: ItemList?) {
        this.selectedCategory = value
        this.binding.buttonCategory.text = value?.value

        if (this.selectedCategory?.key == "shipping_to_customer") {
            this.binding.textInputEnvelopeId.setHidden(false)
            this.binding.textInputTrackingNumber.setHidden(false)
            // The postal charge field is revealed only when adminGroupId is 0 or 1; otherwise it
            // keeps its current visibility.
            if (CMUserUtils.adminGroupId == 0 || CMUserUtils.adminGroupId == 1) {
                this.binding.textInputPostalCharge.setHidden(false)
            }
        } else {
            this.binding.textInputEnvelopeId.setHidden(true)
            this.binding.textInputTrackingNumber.setHidden(true)
            this.binding.textInputPostalCharge.setHidden(true)
        }
    }

    private fun setSelectedCurrency(value: CurrencyRate?) {
        this.selectedCurrency = value
        this.binding.buttonCurrency.text = value?.currency_short
    }

    private fun setSelectedPartner(value: Partner?) {
        this.selectedPartner = value
        this.binding.buttonPartner.text = value?.partner_name
    }

    private fun setSelectedReimbursement(value: ItemList?) {
        this.selectedReimbursement = value
        this.binding.buttonReimbursement.text = value?.value
    }

    /**
     * Fills the form from receiptDetails, so it must run only after reloadData has stored them;
     * the location list is replaced every time.
     */
    private fun showDetail() {
        val receiptDetails = this.receiptDetails!!
        locations = receiptDetails.list_locations!!.toCollection(arrayListOf())
        this.partners = receiptDetails.list_partners
        // Edit mode: each picker value is found in its list by the key stored on the receipt, and
        // a missing match leaves that picker empty.
        if (this.receipt.id != null) {
            this.setSelectedCategory(receiptDetails.receipt_category?.find {
                it.key == this.receipt.category
            })
            this.setSelectedPartner(receiptDetails.list_partners?.find {
                it.partner_id == this.receipt.partner_id
            })
            this.setSelectedReimbursement(receiptDetails.required_reimbursement?.find {
                // Reimbursement keys are numeric strings, compared as Int with the receipt's
                // value.
                it.key!!.toInt() == this.receipt.required_reimbursement
            })
            this.setSelectedCurrency(receiptDetails.currencies?.find {
                it.currency_id == this.receipt.currency_id
            })
            this.selectedLocation = this.locations?.find {
                it.id == this.receipt.location_id
            }

            this.binding.buttonDate.text = this.receipt.date_of_receipt
            this.locationButton!!.text = this.selectedLocation!!.location_name!!
            val totalShippingCost = this.receipt.total_shipping_cost ?: 0.0
            this.binding.textInputPostalCharge.setText(CommonUtils.formatCurrency(totalShippingCost))
            // The amount is shown without commas so checkValid and save can parse it back as a
            // Double; the postal charge keeps its formatting and has commas stripped when read.
            this.binding.textInputAmount.setText(CommonUtils.formatCurrency(this.receipt.net_amount).replace(",", ""))
            this.binding.textInputDescription.setText(this.receipt.description)
            this.binding.textInputComment.setText(this.receipt.comment)
            this.binding.textInputEnvelopeId.setText(this.receipt.envelope_id)
            this.binding.textInputTrackingNumber.setText(this.receipt.tracking_number)
            this.binding.textInputVAT.setText(this.receipt.vat)
        } else {
            // Add mode: currency defaults to the entry whose short code is EUR, or none if absent,
            // and reimbursement to the first option.
            val defaultCurrency = receiptDetails.currencies?.find {
                it.currency_short == "EUR"
            }
            this.setSelectedCurrency(defaultCurrency)
            this.setSelectedReimbursement(receiptDetails.required_reimbursement!!.first())
        }
    }

    /**
     * Handles the upload screen started with request code 202 from buttonUpload; other codes and
     * non-OK results are ignored.
     */
    override fun activityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                202 -> {
                    if (data != null) {
                        // Stores the server path that checkValid and the save request rely on.
                        this.receipt.local_file_path = data.getStringExtra(UploadFilesActivity.EXTRA_SERVER_FILE_PATH)
                        val localFile = data.getSerializableExtra(UploadFilesActivity.EXTRA_LOCAL_FILE_PATH) as File
                        // Shows the file in the PDF viewer if its path contains pdf anywhere,
                        // otherwise decodes it as an image.
                        if (localFile.absolutePath.contains("pdf")) {
                            this.binding.pdfView.visibility = View.VISIBLE
                            this.binding.pdfView.fromFile(localFile).load()
                        } else {
                            val localPath = localFile.absolutePath
                            val image = UIUtils.imageFromPath(localPath)
                            this.binding.imgUpload.setImageBitmap(image)
                            this.binding.imgUpload.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }

    override fun loadData() {
        // Only refreshes the partners of the current location; the receipt details come from
        // reloadData.
        callAPIGetPartnersOfLocation()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.buttonCategory -> {
                // Pickers work by index: the list dialog reports the tapped position, which maps
                // back to the same position in the source array.
                val items = this.receiptDetails?.receipt_category ?: return
                val data = items.map {
                    it.value!!
                }

                CMDialog.showListView(this, data, R.string.select_category) {
                    this.setSelectedCategory(items[it])
                }
            }
            R.id.buttonPartner -> {
                val partners = this.partners ?: return
                val data = partners.map {
                    it.partner_name!!
                }

                // An empty partner list opens no dialog.
                if (data.isNotEmpty()) {
                    CMDialog.showListView(this, data, R.string.select_partner) {
                        // Choosing a partner clears the location and fetches the one the server
                        // pairs with that partner.
                        this.setSelectedPartner(this.partners!![it])
                        this.locationButton!!.setPlaceholder("${LanguageUtil.getString(R.string.location)}*")
                        this.selectedLocation = null
                        callAPIGetLocationOfPartner()
                    }
                }
            }
            R.id.buttonReimbursement -> {
                val items = this.receiptDetails?.required_reimbursement ?: return
                val data = items.map {
                    it.value!!
                }
                CMDialog.showListView(this, data, R.string.required_reimbursement) {
                    this.setSelectedReimbursement(items[it])
                }
            }
            R.id.buttonDate -> {
                this.datePickerDialog.show()
            }
            R.id.buttonUpload -> {
                val intent = Intent(this, UploadFilesActivity::class.java)
                intent.putExtra(UploadFilesActivity.EXTRA_SCAN_TYPE, ScanType.ScanReceipt.value)
                intent.putExtra(UploadFilesActivity.EXTRA_REQUEST_UPLOAD, UploadFileRequest("partner_receipt"))
                this.startActivity(intent, 202)
            }
            R.id.buttonCurrency -> {
                val currencies = this.receiptDetails?.currencies ?: return

                val data = currencies.map {
                    it.currency_short
                }

                CMDialog.showListView(this, data, R.string.select_currency) {
                    val currentCurrency = currencies[it]

                    // Only in the shipping category are the typed amounts converted: each is
                    // divided by the old currency's rate and formatted with the new rate, so the
                    // old currency must still be in selectedCurrency until the line below runs.
                    // Blank or unparsable amounts count as 0.
                    if (this.selectedCategory?.key == "shipping_to_customer") {
                        var netAmount = this.binding.textInputAmount.text.toString().toDoubleOrNull() ?: 0.0
                        netAmount /= this.selectedCurrency!!.currency_rate
                        var totalShippingCost = this.binding.textInputPostalCharge.text.toString().replace(",", "").toDoubleOrNull() ?: 0.0
                        totalShippingCost /= this.selectedCurrency!!.currency_rate
                        this.binding.textInputAmount.setText(CommonUtils.formatCurrency(netAmount, currentCurrency.currency_rate).replace(",", ""))
                        this.binding.textInputPostalCharge.setText(CommonUtils.formatCurrency(totalShippingCost, currentCurrency.currency_rate))
                    }

                    this.setSelectedCurrency(currentCurrency)
                }
            }
            R.id.buttonSave -> {
                if (this.checkValid()) {
                    val request = SaveReceiptRequest()
                    request.receipt_id = receipt.id
                    // Partner and location fall back to the receipt's stored ids when the choice
                    // has none.
                    request.partner_id = this.selectedPartner!!.partner_id ?: this.receipt.partner_id
                    request.location_id = this.selectedLocation?.id ?: this.receipt.location_id
                    request.category = this.selectedCategory?.key
                    request.required_reimbursement = this.selectedReimbursement?.key
                    request.envelope_id = this.binding.textInputEnvelopeId.text.toString()
                    request.net_amount = this.binding.textInputAmount.text.toString().toDoubleOrNull()
                    request.description = this.binding.textInputDescription.text.toString()
                    // The date is sent as the button text, in the day/month/year form written by
                    // onDateSet and initViews.
                    request.date_of_receipt = this.binding.buttonDate.text
                    request.local_file_path = this.receipt.local_file_path
                    request.vat = this.binding.textInputVAT.text.toString()
                    request.comment = this.binding.textInputComment.text.toString()
                    request.currency_id = this.selectedCurrency?.currency_id
                    request.tracking_number = this.binding.textInputTrackingNumber.text.toString()
                    // The postal charge is sent only in add mode, matching its field being
                    // disabled when editing.
                    if (this.receipt.id == null) {
                        request.total_shipping_cost = this.binding.textInputPostalCharge.text.toString().replace(",", "").toDoubleOrNull()
                    }

                    ReceiptBusiness.saveReceipt(this, request) { success, _ ->
                        if (success) {
                            // Reports success to the caller only after the server accepts the
                            // save; on failure the screen stays open.
                            this.setResult(RESULT_OK)
                            this.finish()
                        }
                    }
                }
            }
        }
    }

    /**
     * DatePicker months are zero-based, so day 5 with month 2 is shown as 05/03/ followed by the
     * year.
     */
    override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        val currentMonth = month + 1
        val currentDate = String.format("%02d/%02d/%d", dayOfMonth, currentMonth, year)
        this.binding.buttonDate.text = currentDate
    }

    /**
     * Passes the receipt id, null in add mode, to fetch details; on success a receipt in the
     * response replaces the local one, including its local_file_path, before showDetail fills the
     * form.
     */
    override fun reloadData(result: ((Boolean, BaseResponse?) -> Unit)?) {
        val request = ReceiptRequest(this.receipt.id)
        ReceiptBusiness.getReceiptDetails(this, request) { success, response ->
            if (success) {
                this.receiptDetails = response!!.result as ReceiptDetails
                if (this.receiptDetails!!.receipt != null) {
                    this.receipt = this.receiptDetails!!.receipt!!
                }
                showDetail()
            }
        }
    }

    override fun initViews() {
        super.initViews()
        // A missing extra yields a blank CMReceipt, which puts the screen in add mode.
        this.receipt = this.intent.extras?.getParcelable(EXTRA_RECEIPT) ?: CMReceipt()
        this.receiptNo = this.intent.extras?.getString(EXTRA_RECEIPT_NO)
        this.binding.buttonCategory.setPlaceholder("${LanguageUtil.getString(R.string.category)}*")
        this.binding.buttonPartner.setPlaceholder("${LanguageUtil.getString(R.string.partner)}*")
        this.locationButton!!.setPlaceholder("${LanguageUtil.getString(R.string.location)}*")
        this.binding.buttonReimbursement.setPlaceholder("${LanguageUtil.getString(R.string.required_reimbursement)}*")
        this.binding.buttonDate.setPlaceholder("${LanguageUtil.getString(R.string.date_of_receipt_require)}*")
        this.binding.buttonCurrency.setPlaceholderKey(R.string.currency)
        this.binding.textInputEnvelopeId.hint = "${LanguageUtil.getString(R.string.envelope_id)}*"
        this.binding.textInputTrackingNumber.hint = "${LanguageUtil.getString(R.string.tracking_number)}*"
        this.binding.textInputAmount.hint = "${LanguageUtil.getString(R.string.net_amount)}*"
        this.binding.textInputDescription.hint = "${LanguageUtil.getString(R.string.description)}*"
        this.binding.textInputComment.hint = LanguageUtil.getString(R.string.comment)
        this.binding.textInputVAT.hint = "${LanguageUtil.getString(R.string.vat)} %*"
        this.binding.textInputPostalCharge.hint = LanguageUtil.getString(R.string.postal_charge_used)

        this.addScroll(this.binding.textInputDescription)
        this.addScroll(this.binding.textInputComment)

        // Editing locks the postal charge and description fields.
        if (this.receipt.id == null) {
            this.setTitleKey(R.string.add_receipt)
        } else {
            this.setTitleKey(R.string.edit_receipt)
            this.binding.textInputPostalCharge.isEnabled = false
            this.binding.textInputDescription.isEnabled = false
        }
        // Calendar months are zero-based: the month is shifted up by one for display and back down
        // for the dialog, so both start on today.
        val currentDate = Calendar.getInstance()
        val year = currentDate.get(Calendar.YEAR)
        val month = currentDate.get(Calendar.MONTH) + 1
        this.datePickerDialog = DatePickerDialog(this, this, year, month - 1, currentDate.get(Calendar.DAY_OF_MONTH))
        this.binding.buttonDate.text = String.format(Locale.getDefault(), "%02d/%02d/%d", currentDate.get(Calendar.DAY_OF_MONTH), month, year)
    }
}
