package com.vellaza.language.widget;

import android.content.Context;
import android.support.design.widget.TextInputEditText;
import android.util.AttributeSet;

/**
 * Text input field used by the app's layouts and screens.
 */
public class ApplicationTextInputEditText extends TextInputEditText {

    public ApplicationTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
