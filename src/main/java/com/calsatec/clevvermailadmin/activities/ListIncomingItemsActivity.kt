/*
 * Lists incoming mail items for the selected location and lets staff register a new item or filter
 * the list from one shared form. Paging runs through BaseActivity's shared pageIndex, isLoading
 * and loadedAll flags: resetIncomingList or a search clears them, and loadMoreItems sends the
 * form's filters to callAPIGetIncomingList. Adding an item needs checkValid to pass first, and a
 * successful add calls reloadData, which clears the form and reloads from page one. Envelope types
 * are fetched on the first type tap and kept until loadData runs again, and the chosen type
 * decides whether the dimension fields appear.
 */
package com.calsatec.clevvermailadmin.activities

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout

import androidx.appcompat.widget.LinearLayoutCompat

import com.calsatec.clevvermailadmin.R
import com.calsatec.clevvermailadmin.adapters.AutoCompleteAdapter
import com.calsatec.clevvermailadmin.adapters.ListIncomingItemsAdapter
import com.calsatec.clevvermailadmin.business.BaseResponse
import com.calsatec.clevvermailadmin.business.IncomingBusiness
import com.calsatec.clevvermailadmin.business.requests.AddIncomingRequest
import com.calsatec.clevvermailadmin.business.requests.IncomingRequest
import com.calsatec.clevvermailadmin.databinding.ActivityIncomingBinding
import com.calsatec.clevvermailadmin.extensions.isHidden
import com.calsatec.clevvermailadmin.extensions.setHidden
import com.calsatec.clevvermailadmin.extensions.setTextKey
import com.calsatec.clevvermailadmin.models.CMEnvelope
import com.calsatec.clevvermailadmin.models.EnvelopeType
import com.calsatec.clevvermailadmin.models.SearchIncomingToUser
import com.calsatec.clevvermailadmin.utils.DebugLog
import com.calsatec.clevvermailadmin.utils.LanguageUtil
import com.calsatec.clevvermailadmin.utils.SharedPrefUtils
import com.calsatec.clevvermailadmin.views.CMDialog

import kotlin.math.abs

class ListIncomingItemsActivity : BaseActivity<ActivityIncomingBinding>(ActivityIncomingBinding::inflate) {

    private lateinit var incomingItemsAdapter: ListIncomingItemsAdapter
    private var envelopeTypes: List<EnvelopeType>? = null
    private var selectedType: EnvelopeType? = null
    private var selectedUser : SearchIncomingToUser? = null
    /**
     * Read by the recipient suggestion click handler, which indexes it by the tapped row position;
     * it is never assigned in this class.
     */
    var resultList: ArrayList<SearchIncomingToUser>? = null
    /**
     * Set just before the form writes a picked suggestion into the recipient field, so the text
     * watcher can tell that write apart from user typing.
     */
    private var isSelected : Boolean = false
    /**
     * Updated by the layout listener in initViews; while true, an upward swipe does not collapse
     * the input form.
     */
    private var isKeyboardShown = false

    private var titleKey = R.string.incoming_list

    override fun getTitleRes(): Int {
        return titleKey
    }

    /**
     * The result callback passed in is not forwarded; after a successful base reload the list and
     * form are reset.
     */
    override fun reloadData(result: ((Boolean, BaseResponse?) -> Unit)?) {
        super.reloadData { success, response ->
            if (success) {
                resetIncomingList()
            }
        }
    }

    //API
    private fun callAPIGetIncomingList(request: IncomingRequest) {
        // The flag is shared through BaseActivity, so a second request made while one is in flight
        // is dropped rather than queued.
        if (!BaseActivity.isLoading) {
            BaseActivity.isLoading = true
            request.page = BaseActivity.pageIndex
            IncomingBusiness.getIncomingList(this, request) { success, response ->
                BaseActivity.isLoading = false
                if (success) {
                    val list = response!!.result as List<CMEnvelope>
                    // A short page marks the end: 15 items leave loadedAll false so paging may go
                    // on, while 7 items set it true.
                    BaseActivity.loadedAll = list.size < 15
                    // An empty page leaves the recycler view's visibility as it was.
                    if (list.isNotEmpty()) {
                        binding.recyclerView.setHidden(false)
                        runOnUiThread {
                            incomingItemsAdapter.addList(list)
                        }
                    }
                }
            }
        }
    }

    private fun callAPIAddIncomingItem() {
        val request = AddIncomingRequest()
        // checkValid has made sure a user was picked from the suggestions and a type chosen.
        request.customer_id = selectedUser!!.customer_id
        request.postbox_id = selectedUser!!.postbox_id
        request.from_customer_name = binding.searchLayout.textInputFromCustomer.text.toString()
        request.to = binding.searchLayout.textInputToCustomer.text.toString()
        request.type = selectedType!!.actualValue
        request.weight = binding.searchLayout.textInputWeight.text.toString()
        request.length = binding.searchLayout.textInputLength.text.toString()
        request.width = binding.searchLayout.textInputWidth.text.toString()
        request.height = binding.searchLayout.textInputHeight.text.toString()
        request.labelValue = selectedType!!.labelValue
        // On success reloadData clears every field and the chosen type, so the next item starts
        // from an empty form.
        IncomingBusiness.addIncomingItem(this, request) { success, response ->
            if (success) {
                reloadData()
            }
        }
    }

    private fun callAPIGetEnvelopeTypes() {
        val request = IncomingRequest()
        // Needs selectedLocation to be set; the type list is fetched for that location.
        request.location_id = selectedLocation!!.id
        IncomingBusiness.getEnvelopeTypeList(this, request) { success, response ->
            if (success) {
                // Kept in envelopeTypes so later taps on the type button reuse it without another
                // request.
                envelopeTypes = response!!.result as List<EnvelopeType>
                showEnvelopeTypeList()
            }
        }
    }

    //TextInput AutoComplete
    private fun setUpAutoComplete() {
        // Suggestions start after the first typed character.
        binding.searchLayout.textInputToCustomer.threshold = 1
        binding.searchLayout.textInputToCustomer.setLoadingIndicator(findViewById(R.id.pb_loading_indicator))
        binding.searchLayout.textInputToCustomer.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Any typed change drops the picked user and attaches a new adapter scoped to the
                // current location, so the user must pick a suggestion again.
                if (!isSelected) {
                    // An edited recipient is no longer the picked user.
                    selectedUser = null
                    val myAdapter =
                        AutoCompleteAdapter(
                            this@ListIncomingItemsActivity,
                            selectedLocation?.id,
                            R.id.titleText
                        )
                    binding.searchLayout.textInputToCustomer.setAdapter(myAdapter)
                }
                // Reset after every change, so only the single setText made from a suggestion
                // click is skipped.
                isSelected = false
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        binding.searchLayout.textInputToCustomer.onItemClickListener =
            AdapterView.OnItemClickListener { parent, v, position, id ->
                if (resultList!!.size > position) {
                    selectedUser = resultList!![position]
                    binding.searchLayout.textInputToCustomer.resignFirstResponder()
                    // Must be set before setText below, or the watcher would clear selectedUser
                    // straight away.
                    isSelected = true
                    binding.searchLayout.textInputToCustomer.setText(selectedUser!!.label)
                }
            }
    }

    //Private Function
    private fun resetIncomingList() {
        // Page one, with loadedAll cleared below, lets loadMoreItems fetch again even if the
        // previous list had been fully loaded.
        BaseActivity.pageIndex = 1
        selectedUser = null
        incomingItemsAdapter.removeAllItems()
        binding.searchLayout.textInputFromCustomer.setText(null)
        // Clearing this field also fires the text watcher with isSelected false, which clears
        // selectedUser and resets the suggestion adapter.
        binding.searchLayout.textInputToCustomer.setText(null)
        binding.searchLayout.textInputWeight.setText(null)
        binding.searchLayout.textInputLength.setText(null)
        binding.searchLayout.textInputHeight.setText(null)
        binding.searchLayout.textInputWidth.setText(null)
        BaseActivity.loadedAll = false
        selectedType = null
        binding.searchLayout.buttonType.placeholder = LanguageUtil.getString(R.string.type) + "*"
        // Runs with empty fields, so the first page has an empty sender filter and no customer
        // filter.
        loadMoreItems()
    }

    override fun loadMoreItems() {
        val request = IncomingRequest()
        request.from_customer_name = binding.searchLayout.textInputFromCustomer.text.toString()
        request.location_id = selectedLocation!!.id
        // Null unless a suggestion was picked, so typed recipient text alone never filters the
        // list.
        request.customer_id_auto = selectedUser?.customer_id
        callAPIGetIncomingList(request)
    }

    /**
     * Hides or shows the length field and dimension row, and always clears all three dimension
     * values.
     */
    private fun hiddenDimension(isHidden: Boolean) {
        binding.searchLayout.textInputLength.setHidden(isHidden)
        binding.searchLayout.dimensionLayout.setHidden(isHidden)
        binding.searchLayout.textInputLength.setText(null)
        binding.searchLayout.textInputHeight.setText(null)
        binding.searchLayout.textInputWidth.setText(null)

        val params = LinearLayoutCompat.LayoutParams(binding.searchLayout.textInputWeight.layoutParams)
        // The weight field gets a 6dp end margin and shares the row only while the dimensions are
        // visible; hidden, it has zero margin and zero weight.
        params.setMargins(0, 0, if (isHidden) 0 else resources.getDimension(R.dimen.spacing_6dp).toInt(), 0)
        params.weight = if (isHidden) 0f else 1f
        binding.searchLayout.textInputWeight.layoutParams = params
    }

    //Data Check
    private fun showEnvelopeTypeList() {
        envelopeTypes?.let {
            // Labels are added in the same order as envelopeTypes, so the index chosen in the
            // dialog maps straight back to the type.
            var types = ArrayList<String>()
            for (item in it) {
                types.add(item.labelValue!!)
            }
            if (types.isNotEmpty()) {
                CMDialog.showListView(this, types, R.string.select_type) {
                    // Inside this callback, it is the chosen row index and not the outer list.
                    selectedType = envelopeTypes!![it]
                    binding.searchLayout.buttonType.text = selectedType!!.labelValue!!
                    // Dimension fields are shown only when the type's alias02 equals "Package";
                    // other types hide and clear them.
                    hiddenDimension(selectedType!!.alias02 != "Package")
                }
            }
        }
    }

    //Checking
    private fun checkValid(): Boolean {
        // Checks run in a fixed order and only the first failure is shown. For example, a sender
        // filled in with recipient text typed but no suggestion picked yields msg_to_require.
        val message = if (binding.searchLayout.textInputFromCustomer.text == null || binding.searchLayout.textInputFromCustomer.text!!.isBlank()) {
            R.string.msg_from_require
        } else if (binding.searchLayout.textInputToCustomer.text == null || binding.searchLayout.textInputToCustomer.text!!.isBlank() || selectedUser == null) {
            R.string.msg_to_require
        } else if (selectedType == null) {
            R.string.msg_type_require
        } else if (binding.searchLayout.textInputWeight.text == null || binding.searchLayout.textInputWeight.text!!.isBlank()) {
            R.string.msg_weight_require
        } else if (!binding.searchLayout.textInputLength.isHidden()) {
            if (binding.searchLayout.textInputLength.text == null || binding.searchLayout.textInputLength.text!!.isBlank()
                || binding.searchLayout.textInputWidth.text == null || binding.searchLayout.textInputWidth.text!!.isBlank()
                || binding.searchLayout.textInputHeight.text == null || binding.searchLayout.textInputHeight.text!!.isBlank()
            ) {
                R.string.msg_dimension_require
            } else {
                return true
            }
        } else {
            return true
        }

        CMDialog.showSimpleDialog(this, message)
        return false
    }

    //OnClick Action
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.buttonAdd -> {
                // While the form is collapsed, the first tap only reveals it; a second tap
                // validates and submits.
                if (!binding.searchLayout.inputLayout.isHidden()) {
                    if (checkValid()) {
                        callAPIAddIncomingItem()
                    }
                } else {
                    binding.searchLayout.inputLayout.setHidden(false)
                }
            }
            R.id.buttonSearch -> {
                if (!binding.searchLayout.inputLayout.isHidden()) {
                    // Unlike resetIncomingList, a search keeps the form values so they act as
                    // filters for the new first page.
                    BaseActivity.pageIndex = 1
                    BaseActivity.loadedAll = false
                    incomingItemsAdapter.removeAllItems()
                    loadMoreItems()
                } else {
                    binding.searchLayout.inputLayout.setHidden(false)
                }
            }
            // Types load lazily on the first tap and the picker opens once the response arrives.
            R.id.buttonType -> if (envelopeTypes == null) {
                callAPIGetEnvelopeTypes()
            } else {
                showEnvelopeTypeList()
            }
        }
    }

    //UI Setup
    @SuppressLint("ClickableViewAccessibility")
    override fun onOrientationChanged(orientation: Int) {
        val functionParams = LinearLayoutCompat.LayoutParams(binding.functionsLayout.layoutParams)
        val pagerParams = LinearLayoutCompat.LayoutParams(binding.recyclerView.layoutParams)
        // Portrait stacks the form above the list and enables swiping to collapse it; landscape
        // puts them side by side with equal weight.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            binding.contentLayout.orientation = LinearLayout.VERTICAL
            functionParams.weight = 0f
            functionParams.gravity = Gravity.NO_GRAVITY
            functionParams.height = LinearLayoutCompat.LayoutParams.WRAP_CONTENT
            pagerParams.weight = 0f

            binding.functionsLayout.setOnTouchListener(
                ActivitySwipeDetector(
                    binding.searchLayout.inputLayout,
                    binding.searchLayout.helpLayout
                )
            )
        } else {
            // In landscape, touches on the function area are ignored and the swipe hint stays
            // hidden.
            binding.functionsLayout.setOnTouchListener { _, _ -> false }
            binding.searchLayout.helpLayout.setHidden(true)

            binding.contentLayout.orientation = LinearLayout.HORIZONTAL
            functionParams.weight = 1f
            functionParams.height = LinearLayoutCompat.LayoutParams.MATCH_PARENT
            functionParams.gravity = Gravity.CENTER
            pagerParams.weight = 1f
        }
        binding.functionsLayout.layoutParams = functionParams
        binding.recyclerView.layoutParams = pagerParams
    }

    /**
     * Turns vertical swipes on the function area into collapsing or toggling the input form.
     */
    inner class ActivitySwipeDetector(var inputView: View, var helpView: View) : View.OnTouchListener {
        /**
         * Compared against the vertical distance between the touch-down and touch-up positions of
         * one gesture.
         */
        val MIN_DISTANCE = 15

        private var downY = 0f
        private var upY = 0f

        private fun onBottomToTopSwipe() {
            DebugLog.i("onBottomToTopSwipe!")
            // Collapsing is skipped while the keyboard is up, so the form being typed into stays
            // open.
            if (!inputView.isHidden() && !this@ListIncomingItemsActivity.isKeyboardShown) {
                inputView.setHidden(true)
            }
        }

        private fun onTopToBottomSwipe() {
            DebugLog.i("onTopToBottomSwipe!")
            // A downward swipe toggles the form, so it can both open and close it.
            inputView.setHidden(!inputView.isHidden())
        }

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            v.performClick()

            // The first touch dismisses the swipe hint and stores a flag so the hint stays hidden
            // in later sessions.
            if (SharedPrefUtils.getString("SwipeHelp") == null && !helpView.isHidden()) {
                helpView.setHidden(true)
                SharedPrefUtils.putString("SwipeHelp", "1")
            }

            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    downY = event.y
                    // Returning true here keeps the later events of the gesture, including
                    // ACTION_UP, coming to this listener.
                    return true
                }
                MotionEvent.ACTION_UP -> {
                    upY = event.y
                    // Positive means the finger moved up: down at 100 and up at 40 gives 60, an
                    // upward swipe, while down at 40 and up at 100 gives -60, a downward one.
                    val deltaY = downY - upY

                    // vertical swipe?
                    if (abs(deltaY) > MIN_DISTANCE) {
                        // down or up
                        when {
                            deltaY < 0 -> {
                                onTopToBottomSwipe()
                                return true
                            }
                            deltaY > 0 -> {
                                onBottomToTopSwipe()
                                return true
                            }
                        }
                        return true
                    }
                    // Movements of 15 or less are not treated as swipes and the event is not
                    // consumed.
                    return false
                }
            }
            return false
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.let {
            if (it.action == MotionEvent.ACTION_UP) {
                // Gives the same one-time hint dismissal for touch releases that reach the
                // activity itself.
                if (SharedPrefUtils.getString("SwipeHelp") == null && !binding.searchLayout.helpLayout.isHidden()) {
                    binding.searchLayout.helpLayout.setHidden(true)
                    SharedPrefUtils.putString("SwipeHelp", "1")
                }
            }

        }
        return super.onTouchEvent(event)
    }

    override fun loadData() {
        // Clearing the cache makes the next type tap fetch the types again for the current
        // location.
        envelopeTypes = null
        resetIncomingList()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initViews() {
        super.initViews()
        //RecycleView
        incomingItemsAdapter = ListIncomingItemsAdapter()
        binding.recyclerView.adapter = incomingItemsAdapter
        // The adapter is attached before the scroll listener is added, since paging adds items
        // through incomingItemsAdapter.
        binding.recyclerView.addOnScrollListener(pagingScrollListener())

        //Language
        binding.searchLayout.textInputFromCustomer.hint = LanguageUtil.getString(R.string.from_customer) + "*"
        binding.searchLayout.textInputToCustomer.hint = LanguageUtil.getString(R.string.to_customer) + "*"
        binding.searchLayout.textInputWeight.hint = LanguageUtil.getString(R.string.weight_g) + "*"
        binding.searchLayout.textInputHeight.placeholderKey = R.string.height_cm
        binding.searchLayout.textInputLength.placeholderKey = R.string.length_cm
        binding.searchLayout.textInputWidth.placeholderKey = R.string.width_cm
        binding.searchLayout.buttonType.placeholder = LanguageUtil.getString(R.string.type) + "*"

        //UI
        val gradient = GradientDrawable()
        gradient.setColor(this.getColorStateList(R.color.button_select_background_color))
        gradient.cornerRadius = resources.getDimension(R.dimen.default_button_rounded)
        binding.searchLayout.textInputToCustomer.background = gradient

        // The form starts with no type chosen, so the dimension fields start hidden.
        hiddenDimension(true)
        binding.searchLayout.buttonAdd.setTextKey(R.string.add_item)
        binding.searchLayout.buttonSearch.setTextKey(R.string.search)
        setUpAutoComplete()

        // The hint appears only in portrait and only until it has been dismissed once.
        binding.searchLayout.helpLayout.setHidden(SharedPrefUtils.getString("SwipeHelp") != null || currentOrientation == Configuration.ORIENTATION_LANDSCAPE)

        val activityRootView: View = findViewById(android.R.id.content)
        activityRootView.viewTreeObserver.addOnGlobalLayoutListener {
            // a large height difference means the soft keyboard is shown
            val heightDiff: Int = activityRootView.rootView.height - activityRootView.height
            // Recomputed on each layout pass; differences above 303 count as the keyboard being
            // shown.
            isKeyboardShown = (heightDiff > 303)
        }

    }

}
