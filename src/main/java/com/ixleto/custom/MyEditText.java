/*
 * A compound text field made of a RelativeLayout that inflates an EditText and an indicator image.
 * Text, hint and length calls go straight to the inner EditText. setErrorIcon and setSuccessIcon
 * show a status icon and recolour the field. Saved state carries the inner field's state inside
 * this layout's own state, so several instances on one screen keep their own text.
 */
package com.ixleto.custom;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixleto.R;

public class MyEditText extends RelativeLayout {
    private EditText editText;
    private ImageView indicator_image;
    /**
     * Both icons are loaded once in init and reused on every status change.
     */
    private Drawable errorIcon;
    private Drawable successIcon;
    private int successColor;
    private int errorColor;

    public EditText getEditText() {
        return editText;
    }

    public MyEditText(Context context) {
        super(context);
        init(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyEditText(Context context,
                      AttributeSet attrs,
                      int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        errorIcon = ContextCompat.getDrawable(context, R.drawable.error_ic);
        successIcon = ContextCompat.getDrawable(context, R.drawable.ic_success);
        successIcon.setBounds(new Rect(0, 0, 0, successIcon.getIntrinsicHeight()));
        successColor = ContextCompat.getColor(context, R.color.colorBlue);
        errorColor = ContextCompat.getColor(context, R.color.colorRed);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with this view as root attaches the layout's children directly to it, so the
        // lookups below find the field and the image.
        View view = inflater.inflate(R.layout.custom_edit, this);
        editText = (EditText) view.findViewById(R.id.my_edit_text);
        indicator_image = (ImageView) view.findViewById(R.id.indicator_image);


    }


    /**
     * Only the icon is shown. The image becomes visible and stays visible, because no method here
     * hides it again.
     */
    public void setError(CharSequence error, Drawable icon) {
        indicator_image.setImageDrawable(icon);
        indicator_image.setVisibility(View.VISIBLE);

    }

    public void setErrorIcon() {
        setError("", errorIcon);
        // Tints the field's background drawable with errorColor; SRC_IN replaces the drawable's
        // colours with the tint and keeps its alpha.
        getEditText().getBackground().setColorFilter(errorColor, PorterDuff.Mode.SRC_IN);
        editText.setTextColor(errorColor);
    }

    public void setSuccessIcon() {
        setError("", successIcon);
        // Removes the tint that setErrorIcon applied and restores the plain background; the text
        // takes successColor.
        getEditText().getBackground().clearColorFilter();
        editText.setTextColor(successColor);
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setText(int text) {
        editText.setText(text);
    }

    public void setText(char[] text, int start, int len) {
        editText.setText(text, start, len);
    }

    public Editable getText() {
        return editText.getText();
    }

    /**
     * The field's own state travels inside this layout's state: every MyEditText's EditText has
     * the same id, so the framework would hand all of them the state of the last one.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        // The keys "layout" and "field" must match the ones read in onRestoreInstanceState.
        Bundle state = new Bundle();
        state.putParcelable("layout", super.onSaveInstanceState());
        state.putParcelable("field", editText.onSaveInstanceState());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state is the Bundle built by onSaveInstanceState above.
        super.onRestoreInstanceState(((Bundle) state).getParcelable("layout"));
        editText.onRestoreInstanceState(((Bundle) state).getParcelable("field"));
    }

    /**
     * Neither this method nor the restore method below walks the children, so the inner field is
     * restored only from the "field" entry. As with any view, nothing is saved unless this layout
     * has an id.
     */
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    /**
     * Like the setText overloads, these forward unchanged to the inner EditText.
     */
    public void setTextWithoutAnimation(int resid, TextView.BufferType type) {
        editText.setText(resid, type);
    }

    public void setTextWithoutAnimation(CharSequence text) {
        editText.setText(text);
    }

    public void setTextWithoutAnimation(CharSequence text, TextView.BufferType type) {
        editText.setText(text, type);
    }

    public void setText(int resid, TextView.BufferType type) {
        editText.setText(resid, type);
    }

    public void setText(CharSequence text, TextView.BufferType type) {
        editText.setText(text, type);
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    /**
     * Returns the character count of the inner field's current text.
     */
    public int length() {
        return editText.length();
    }
}
