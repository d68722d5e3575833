package com.vellaza.language.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Text view used by the app's layouts and screens.
 */
public class ApplicationTextView extends AppCompatTextView {

    public ApplicationTextView(Context context) {
        super(context);
    }

    public ApplicationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
