/*
 * Ties an optional progress bar to the filter cycle. performFiltering shows it as a filter starts
 * and onFilterComplete hides it before passing on the result count. While no indicator is set,
 * both calls leave the view alone.
 */
package com.calsatec.clevvermailadmin.views

import android.content.Context
import android.util.AttributeSet
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import com.calsatec.clevvermailadmin.extensions.setHidden

/**
 * A text field with suggestions that shows its loading indicator while they are fetched.
 */
class CMAutoCompleteTextView(context: Context, attrs: AttributeSet?) : AppCompatAutoCompleteTextView(context, attrs) {

    private var loadingIndicator: ProgressBar? = null

    fun setLoadingIndicator(indicator: ProgressBar?) {
        loadingIndicator = indicator
    }

    /**
     * The indicator is shown before super starts the filter, so the hide in onFilterComplete can't
     * come first.
     */
    override fun performFiltering(text: CharSequence?, keyCode: Int) {
        loadingIndicator?.setHidden(false)
        super.performFiltering(text, keyCode)
    }

    override fun onFilterComplete(count: Int) {
        loadingIndicator?.setHidden(true)
        // Hidden before super, so the indicator is already down when the suggestions list updates.
        super.onFilterComplete(count)
    }

    /**
     * Clears the focus and hides the keyboard.
     */
    fun resignFirstResponder() {
        clearFocus()
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(windowToken, 0)
    }
}
