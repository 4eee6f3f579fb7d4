/*
 * A horizontal row of two equal-width text views: the title, read once from the layout's title
 * attribute, and the content, set in code.
 */
package com.calsatec.clevvermailadmin.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.calsatec.clevvermailadmin.R

/**
 * A row with its title (the title attribute) and a content value; the whole row takes the tap.
 */
class CMSelectLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val titleView = TextView(context)
    private val contentView = TextView(context)

    init {
        val padding = resources.getDimensionPixelSize(R.dimen.spacing_6dp)
        setPadding(padding, padding, padding, padding)
        // The typed array is recycled right after the title is read, as TypedArray requires.
        context.obtainStyledAttributes(attrs, R.styleable.CMSelectLayout).apply {
            titleView.text = getString(R.styleable.CMSelectLayout_title)
            recycle()
        }
        // Width 0 with weight 1 on both views splits the row in half, whatever the lengths of the
        // texts.
        addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(contentView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    fun setContent(text: String?) {
        contentView.text = text
    }

    fun setOnChangeClick(onClick: () -> Unit) {
        // Replaces any earlier click listener on the row.
        setOnClickListener { onClick() }
    }
}
