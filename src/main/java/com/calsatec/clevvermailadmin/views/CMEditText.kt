/*
 * An edit text whose hint comes from a string resource key, with a helper that focuses it and
 * raises the keyboard.
 */
package com.calsatec.clevvermailadmin.views

import android.content.Context
import android.util.AttributeSet
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText
import com.calsatec.clevvermailadmin.utils.LanguageUtil

class CMEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    /**
     * Setting the key looks the string up at once, so LanguageUtil.context must already be set.
     * The default 0 is never looked up.
     */
    var placeholderKey: Int = 0
        set(value) {
            field = value
            hint = LanguageUtil.getString(value)
        }

    /**
     * Focuses the field and brings up the keyboard for it.
     */
    fun becomeFirstResponder() {
        requestFocus()
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    }
}
