package com.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The password field of the login and device-password screens.
 */
public class UserPassEditText extends EditText {

    public UserPassEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
