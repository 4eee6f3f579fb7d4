/*
 * A clickable frame holding one padded text view. setText stores the value, and update() shows
 * either that value or the placeholder when the value is null or empty, each in its own color.
 * Setting the placeholder clears the value, so a placeholder must be set before any value.
 */
package com.calsatec.clevvermailadmin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calsatec.clevvermailadmin.R;
import com.calsatec.clevvermailadmin.utils.LanguageUtil;

/**
 * A tappable field that shows its value, or its placeholder while it has none.
 */
public class CMSelectButton extends FrameLayout {

    private final TextView textView;
    private String text;
    private String placeholder;

    public CMSelectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        int padding = getResources().getDimensionPixelSize(R.dimen.spacing_6dp);
        // Twice the spacing_6dp dimension on every side.
        textView.setPadding(padding * 2, padding * 2, padding * 2, padding * 2);
        addView(textView);
        setClickable(true);
        setBackgroundResource(R.drawable.bg_select_button);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        update();
    }

    public String getPlaceholder() {
        return placeholder;
    }

    /**
     * Shows the placeholder in place of any value, which is cleared.
     */
    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
        // Goes through setText, so the view repaints with the new placeholder right away.
        setText(null);
    }

    public void setPlaceholderKey(int key) {
        setPlaceholder(LanguageUtil.INSTANCE.getString(key));
    }

    private void update() {
        // An empty string counts as no value: setText("") shows the placeholder in the placeholder
        // color.
        boolean empty = text == null || text.isEmpty();
        textView.setText(empty ? placeholder : text);
        // The getColor overload that takes a theme needs API 23 or later.
        textView.setTextColor(getResources().getColor(empty ? R.color.placeholder_text : R.color.primary_text, null));
    }
}
