package com.ixleto.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The login card's field. Focus changes of its EditText reach the listener set here.
 */
public class LoginLabel extends FloatLabel {

    public LoginLabel(Context context) {
        super(context);
    }

    public LoginLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginLabel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        getEditText().setOnFocusChangeListener(l);
    }
}
