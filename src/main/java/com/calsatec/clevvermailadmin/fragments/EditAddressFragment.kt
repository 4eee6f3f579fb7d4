/*
 * Shows an editable form for a customer's shipment address and reports the outcome through
 * onResult. Setting customerAddress fills the text fields, and it picks the matching country only
 * if countries was assigned earlier. Both setters write to views, so they need onCreateView to
 * have run first. The save button copies the fields back into the same address object and returns
 * it as the result of a BaseResponse, while close reports false with no response.
 */
package com.calsatec.clevvermailadmin.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.calsatec.clevvermailadmin.R
import com.calsatec.clevvermailadmin.activities.BaseActivity
import com.calsatec.clevvermailadmin.business.BaseResponse
import com.calsatec.clevvermailadmin.databinding.FragmentEditAddressBinding
import com.calsatec.clevvermailadmin.models.CMCountry
import com.calsatec.clevvermailadmin.models.CustomerAddress
import com.calsatec.clevvermailadmin.views.CMDialog
import com.calsatec.clevvermailadmin.views.CMSelectButton

class EditAddressFragment : Fragment() {

    /**
     * Assigned in initView; the selectedCountry setter writes its label here.
     */
    lateinit var buttonCountry: CMSelectButton

    var customerAddress: CustomerAddress? = null
        set(value) {
            field = value

            viewBinding.textInputName.setText(value?.shipment_address_name)
            viewBinding.texInputCompanyName.setText(value?.shipment_company)
            viewBinding.textInputCity.setText(value?.shipment_city)
            viewBinding.textInputPostCode.setText(value?.shipment_postcode)
            viewBinding.textInputStreet.setText(value?.shipment_street)
            viewBinding.textInputRegion.setText(value?.shipment_region)
            viewBinding.textInputPhone.setText(value?.shipment_phone_number)

            if (!countries.isNullOrEmpty()) {
                // first throws NoSuchElementException when no country has the address's id, and
                // value!! throws if a null address is assigned while countries is non-empty.
                selectedCountry = countries!!.first { it.id == value!!.shipment_country }
            }
        }
    var selectedCountry: CMCountry? = null
        set(value) {
            field = value
            buttonCountry.setText(value?.country_name)
        }
    var countries: ArrayList<CMCountry>? = null
    var onResult: ((Boolean, BaseResponse?)->Unit)? = null

    private lateinit var viewBinding: FragmentEditAddressBinding
    private fun initView(view: View) {
        buttonCountry = view.findViewById(R.id.buttonCountry)
        val closeButton = view.findViewById<TextView>(R.id.closeButton)
        val newItemButton = view.findViewById<TextView>(R.id.newItemButton)
        closeButton.setOnClickListener {
            (activity as BaseActivity<*>).hideSoftKeyboard()
            // onResult!! requires the host to set onResult before the user taps close or save.
            onResult!!.invoke(false, null)
        }

        newItemButton.setOnClickListener {
            (activity as BaseActivity<*>).hideSoftKeyboard()
            // With no address set, the safe calls skip every field and the result then carries
            // null.
            customerAddress?.shipment_address_name = viewBinding.textInputName.text.toString()
            customerAddress?.shipment_company = viewBinding.texInputCompanyName.text.toString()
            customerAddress?.shipment_city = viewBinding.textInputCity.text.toString()
            customerAddress?.shipment_postcode = viewBinding.textInputPostCode.text.toString()
            customerAddress?.shipment_street = viewBinding.textInputStreet.text.toString()
            customerAddress?.shipment_region = viewBinding.textInputRegion.text.toString()
            customerAddress?.shipment_phone_number = viewBinding.textInputPhone.text.toString()
            // If no country was ever picked, shipment_country becomes null.
            customerAddress?.shipment_country = selectedCountry?.id

            val response = BaseResponse()
            response.result = customerAddress
            onResult!!.invoke(true, response)
        }

        buttonCountry.setOnClickListener {
            if (!countries.isNullOrEmpty()) {
                // country_name!! requires every country to have a name; list positions match
                // indices in countries, so the index the dialog returns selects the country
                // directly.
                val listCountries = ArrayList<String>(countries!!.size)
                for (country in countries!!) {
                    listCountries.add(country.country_name!!)
                }
                CMDialog.showListView(requireActivity(), listCountries, R.string.select_country) {
                    selectedCountry = countries!![it]
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = FragmentEditAddressBinding.inflate(inflater, container, false)
        // A clickable root consumes taps, so they do not pass through to views beneath the
        // fragment.
        viewBinding.root.isClickable = true
        initView(viewBinding.root)
        return viewBinding.root
    }
}
