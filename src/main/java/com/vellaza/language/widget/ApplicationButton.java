package com.vellaza.language.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * Button used by the app's layouts and screens.
 */
public class ApplicationButton extends AppCompatButton {

    public ApplicationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
