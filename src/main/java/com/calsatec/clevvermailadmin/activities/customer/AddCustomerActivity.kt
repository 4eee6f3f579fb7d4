/*
 * Lists the ad hoc customers of the selected location, shows the verification cases of one chosen
 * customer, and uploads verification images for that customer. searchCustomer fetches the list and
 * keeps the current choice by adhoc_id, or falls back to the first entry. It then rebinds the
 * recycler adapter to that customer's cases. The upload fields are filled before a photo request
 * returns. activityResult calls uploadFile, which clears those fields and refreshes on success.
 * Loading, swipe-to-refresh, reloadData and picking from the dialog all end in searchCustomer.
 */
package com.calsatec.clevvermailadmin.activities.customer

import android.content.Intent
import android.content.res.Configuration
import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import com.calsatec.clevvermailadmin.R
import com.calsatec.clevvermailadmin.activities.BaseActivity
import com.calsatec.clevvermailadmin.adapters.NewCustomerVerificationAdapter
import com.calsatec.clevvermailadmin.business.BaseResponse
import com.calsatec.clevvermailadmin.business.CustomerBusiness
import com.calsatec.clevvermailadmin.business.requests.CustomerRequest
import com.calsatec.clevvermailadmin.business.requests.VerifyCustomerRequest
import com.calsatec.clevvermailadmin.databinding.ActivityAddCustomerBinding
import com.calsatec.clevvermailadmin.extensions.setHidden
import com.calsatec.clevvermailadmin.models.AdhocCustomer
import com.calsatec.clevvermailadmin.models.AdhocCustomerResponse
import com.calsatec.clevvermailadmin.utils.DebugLog
import com.calsatec.clevvermailadmin.utils.FileUtils
import com.calsatec.clevvermailadmin.views.CMDialog
import java.io.File

class AddCustomerActivity :
    BaseActivity<ActivityAddCustomerBinding>(ActivityAddCustomerBinding::inflate) {

    /**
     * The setter keeps the button label in sync: "postbox_name, email" for a customer, or the
     * placeholder string when cleared to null.
     */
    var selectedCustomer: AdhocCustomer? = null
        set(value) {
            field = value
            if (value != null) {
                binding.buttonCustomer.text = "${value.postbox_name}, ${value.email}"
            } else {
                binding.buttonCustomer.setPlaceholderKey(R.string.select_customer)
            }
        }
    /**
     * The most recently fetched list; dialog positions index straight into it.
     */
    var customers: Array<AdhocCustomer>? = null

    private var titleKey: Int = R.string.add_customer

    /**
     * Together with baseTaskName and documentType, this is pending upload state; imageFile must be
     * non-null when uploadFile runs.
     */
    var imageFile: File? = null
    var baseTaskName: String? = null
    var documentType: String? = null

    private fun resetUploadParams() {
        imageFile = null
        baseTaskName = null
        documentType = null
    }

    private fun searchCustomer() {
        val req = CustomerRequest().apply {
            location_id = selectedLocation?.id
        }
        CustomerBusiness.getListAdhocCustomers(this, req) { success, resp ->
            if (success) {
                val response = resp!!.result as AdhocCustomerResponse
                customers = response.list_customer
                // Keeps the choice across refreshes. If adhoc_id 7 is selected and the new list
                // still has 7, that fresh object is selected. If 7 is gone, find yields null and
                // the button reverts to the placeholder.
                selectedCustomer = if (selectedCustomer == null) {
                    customers?.firstOrNull()
                } else {
                    customers?.find { it.adhoc_id == selectedCustomer!!.adhoc_id }
                }

                val imgArr = selectedCustomer?.list_verification_cases
                binding.recyclerView.adapter = NewCustomerVerificationAdapter(this, imgArr)
                // The no-items text shows when the selected customer has no cases, or when there
                // is no selection at all.
                binding.textNoItem.setHidden(!(imgArr.isNullOrEmpty()))
            }
        }
    }

    private fun uploadFile() {
        val req = VerifyCustomerRequest().apply {
            // Carries the selected customer's adhoc_id, which is null when nothing is selected.
            adhoc_id = selectedCustomer?.adhoc_id
            base_taskname = baseTaskName
            document_type = documentType
        }
        CustomerBusiness.uploadVerification(this, req, imageFile!!) { success, _ ->
            if (success) {
                resetUploadParams()
                searchCustomer()
            }
        }
    }

    override fun activityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.activityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            // Library picks and camera shots both upload; any other successful request code only
            // refreshes the list.
            when(requestCode) {
                LIBRARY_PHOTO -> {
                    // Resolves the picked content Uri to a file path; a null or empty path returns
                    // without uploading or resetting state.
                    val path: String? = FileUtils.getPath(this, data!!.data!!)
                    if (path.isNullOrEmpty()) {
                        return
                    }
                    DebugLog.d("realPath: $path")
                    imageFile  = File(path)
                    uploadFile()
                }
                // The camera path relies on imageFile having been set before the capture was
                // launched.
                TAKE_PHOTO -> uploadFile()
                else -> searchCustomer()
            }

        } else {
            // A cancelled or failed result discards any pending upload state.
            resetUploadParams()
        }
    }

    override fun loadData() {
        searchCustomer()
    }

    override fun onClick(v: View?) {
        super.onClick(v)

        when (v?.id) {
            R.id.buttonCustomer -> {
                // The emails keep the order of customers, so the position returned by the dialog
                // maps back to the same customer.
                val emails = customers?.map { it.email!! }?.let { ArrayList(it) }
                if (emails == null) {
                    return
                }
                CMDialog.showListView(this, emails, R.string.select_customer) { pos ->
                    selectedCustomer = customers!![pos]
                    searchCustomer()
                }
            }

        }
    }

    override fun getTitleRes(): Int {
        return titleKey
    }

    override fun reloadData(result: ((Boolean, BaseResponse?) -> Unit)?) {
        // The passed-in callback is not forwarded; the base reload runs with a lambda that only
        // refreshes customers on success.
        super.reloadData { success, _ ->
            if (success) {
                searchCustomer()
            }
        }
    }

    override fun onOrientationChanged(orientation: Int) {
        // Copies the current params so only the weight changes. Landscape uses weight 1 with a
        // horizontal content layout; portrait uses weight 0 with a vertical one.
        val params =
            LinearLayoutCompat.LayoutParams(binding.functionsLayout.layoutParams)
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.weight = 1f
            binding.contentLayout.orientation = LinearLayoutCompat.HORIZONTAL
        } else {
            params.weight = 0f
            binding.contentLayout.orientation = LinearLayoutCompat.VERTICAL
        }
        binding.functionsLayout.layoutParams = params
    }

    override fun setListeners() {
        super.setListeners()
        binding.swipeRefreshLayout.setOnRefreshListener {
            // The spinner is cleared at once rather than when the request completes.
            binding.swipeRefreshLayout.isRefreshing = false
            searchCustomer()
        }
    }

    companion object {
        /**
         * Request codes that activityResult matches to pick the library branch or the camera
         * branch.
         */
        const val LIBRARY_PHOTO = 1111
        const val TAKE_PHOTO = 2222
    }

}
