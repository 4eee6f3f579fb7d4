package com.calsatec.clevvermailadmin.activities

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.calsatec.clevvermailadmin.R
import com.calsatec.clevvermailadmin.business.BaseBusiness
import com.calsatec.clevvermailadmin.business.BaseResponse
import com.calsatec.clevvermailadmin.models.CMLocation
import com.calsatec.clevvermailadmin.utils.LanguageUtil
import com.calsatec.clevvermailadmin.utils.SharedPrefUtils
import com.calsatec.clevvermailadmin.views.CMDialog
import com.calsatec.clevvermailadmin.views.CMSelectButton

abstract class BaseActivity<VB : ViewBinding>(private val inflate: (LayoutInflater) -> VB) :
    AppCompatActivity(), View.OnClickListener {

    companion object {
        /**
         * Paging state shared by the screens that page their list: a request is in flight, the
         * page to ask for next, and whether a short page has ended the list.
         */
        var isLoading = false
        var pageIndex = 1
        var loadedAll = false
        private const val KEY_LOCATION = "selected_location_id"
    }

    lateinit var binding: VB
    var selectedLocation: CMLocation? = null

    /** The stored locations, which the location button lists. */
    var locations: ArrayList<CMLocation>? = null

    /** The location button, or null where the layout has none. */
    val locationButton: CMSelectButton?
        get() = findViewById(R.id.buttonLocation)

    val currentOrientation: Int
        get() = resources.configuration.orientation

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = inflate(layoutInflater)
        setContentView(binding.root)
        if (getTitleRes() != 0) {
            setTitleKey(getTitleRes())
        }
        initViews()
        setListeners()
        onOrientationChanged(currentOrientation)
        reloadData()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        onOrientationChanged(newConfig.orientation)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        activityResult(requestCode, resultCode, data)
    }

    //Hooks
    open fun getTitleRes(): Int = 0

    /**
     * The location button, where the layout has one, lists the stored locations; a pick is
     * shown, saved for the next start and followed by loadData.
     */
    open fun initViews() {
        locationButton?.setPlaceholderKey(R.string.location)
        locationButton?.setOnClickListener {
            val list = locations ?: return@setOnClickListener
            CMDialog.showListView(this, list.map { it.location_name }, R.string.select_location) {
                selectedLocation = list[it]
                locationButton?.text = selectedLocation?.location_name
                SharedPrefUtils.putString(KEY_LOCATION, selectedLocation?.id)
                loadData()
            }
        }
    }

    /**
     * Every button of the screen but the location button reaches onClick.
     */
    open fun setListeners() {
        fun listen(view: View) {
            if ((view is Button || view is CMSelectButton) && view.id != R.id.buttonLocation) {
                view.setOnClickListener(this)
            } else if (view is ViewGroup) {
                for (i in 0 until view.childCount) listen(view.getChildAt(i))
            }
        }
        listen(binding.root)
    }

    open fun loadData() {}

    open fun loadMoreItems() {}

    open fun onOrientationChanged(orientation: Int) {}

    open fun activityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    override fun onClick(v: View?) {}

    /**
     * Fetches the admin's locations and keeps the one picked before, or else the first.
     */
    open fun reloadData(result: ((Boolean, BaseResponse?) -> Unit)? = null) {
        BaseBusiness.getLocations(this) { success, response ->
            if (success) {
                @Suppress("UNCHECKED_CAST")
                locations = ArrayList(response!!.result as List<CMLocation>)
                val savedId = SharedPrefUtils.getString(KEY_LOCATION)
                selectedLocation = locations!!.find { it.id == savedId } ?: locations!!.firstOrNull()
                locationButton?.text = selectedLocation?.location_name
            }
            result?.invoke(success, response)
        }
    }

    //Helpers
    fun setTitleKey(titleKey: Int) {
        title = LanguageUtil.getString(titleKey)
    }

    /** Loads the next page at the end of the list, unless a page is loading or all are loaded. */
    fun pagingScrollListener(): RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (!recyclerView.canScrollVertically(1) && !isLoading && !loadedAll) {
                pageIndex++
                loadMoreItems()
            }
        }
    }

    fun startActivity(intent: Intent, requestCode: Int) {
        @Suppress("DEPRECATION")
        startActivityForResult(intent, requestCode)
    }

    fun hideSoftKeyboard() {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(window.decorView.windowToken, 0)
    }
}
