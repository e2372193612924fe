package com.ixleto.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * A form field: MyEditText's EditText with its valid/invalid icon. The XML attributes hint,
 * maxLength and inputType go to the inner EditText, setText sets the text itself, and a touch
 * listener sees touches on the EditText as touches on this field. While the field holds text, its
 * hint stands above the text as a small label.
 */
public class FloatLabel extends MyEditText {

    // Sorted by attribute id, as obtainStyledAttributes needs.
    private static final int[] FIELD_ATTRS = {android.R.attr.hint, android.R.attr.maxLength, android.R.attr.inputType};

    public FloatLabel(Context context) {
        super(context);
        init(context, null);
    }

    public FloatLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FloatLabel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        EditText editText = getEditText();
        // Each field tints its own underline.
        editText.getBackground().mutate();
        TypedArray a = context.obtainStyledAttributes(attrs, FIELD_ATTRS);
        editText.setHint(a.getText(0));
        if (a.hasValue(1)) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(a.getInt(1, 0))});
        }
        if (a.hasValue(2)) {
            editText.setInputType(a.getInt(2, 0));
        }
        a.recycle();

        final TextView label = new TextView(context);
        label.setId(generateViewId());
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        label.setTextColor(editText.getHintTextColors());
        label.setVisibility(GONE);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ((LayoutParams) editText.getLayoutParams()).addRule(BELOW, label.getId());
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                label.setText(getEditText().getHint());
                label.setVisibility(s.length() == 0 ? GONE : VISIBLE);
            }
        });
    }

    @Override
    public void setText(String text) {
        getEditText().setText(text);
    }

    @Override
    public void setOnTouchListener(final OnTouchListener l) {
        super.setOnTouchListener(l);
        getEditText().setOnTouchListener(l == null ? null : new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return l.onTouch(FloatLabel.this, event);
            }
        });
    }
}
