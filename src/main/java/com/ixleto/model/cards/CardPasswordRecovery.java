/*
 * Password-recovery card. Once its view exists, it finds the email label and two buttons in the
 * hosting activity and attaches a text watcher to the email. Cancel asks the listener to show the
 * login card again. Recover sends the typed email only when a listener is set and the email passes
 * validation.
 */
package com.ixleto.model.cards;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.view.MotionEvent;
import android.view.View;

import com.ixleto.R;
import com.ixleto.custom.FloatLabel;
import com.ixleto.utils.Validation;

public class CardPasswordRecovery extends BaseCard implements View.OnClickListener ,
        View.OnTouchListener {

    private CardPasswordRecoveryListener mListener;

    private FloatLabel email;

    private AppCompatButton mCancelation;

    private AppCompatButton mPasswordRecovery;


    public CardPasswordRecovery(CardPasswordRecoveryListener listener, AppCompatActivity activity){
        mListener = listener;
        this.activity = activity;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up in the activity that owns the view's context, not inside the view
        // itself. So that context must be an Activity, and the ids must be in that activity's
        // layout.
        email = (FloatLabel)((Activity)view.getContext()).findViewById(R.id.email_rec);
        Validation.textWatcher(email);

        mCancelation = (AppCompatButton)((Activity)view.getContext()).findViewById(R.id.cancelation);
        mCancelation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener!=null)
                    mListener.showLogin();
            }
        });
        mPasswordRecovery = (AppCompatButton)((Activity)view.getContext()).findViewById(R.id.password_recovery);
        mPasswordRecovery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null) {
                    // An invalid email sends nothing; the request goes out only after validation
                    // passes.
                    if (Validation.isValidEmail(email)) {
                        String mail = email.getEditText().getText().toString();
                        mListener.passRecovery(mail);
                    }
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
    }



    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
