package com.ixleto.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixleto.R;
import com.ixleto.model.UserDataSingleton;
import com.ixleto.model.UserDataSingletonNetworkCallback;
import com.ixleto.model.cards.CardPaymentHistory;

/**
 * The agent's fax counts and payments, shown by CardPaymentHistory.
 */
public class PaymentHistoryFragment extends Fragment {

    private CardPaymentHistory mCardPaymentHistory;

    public PaymentHistoryFragment() {
        // Required empty public constructor
    }

    public static PaymentHistoryFragment newInstance() {
        return new PaymentHistoryFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The card reads the activity, which is attached by now.
        mCardPaymentHistory = new CardPaymentHistory(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment_history, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fax counts change with every send: the agent's data is loaded anew before the card
        // reads it, and on a failure the card shows what it has.
        UserDataSingleton.getInstance().getUserDataFromNetwork(new UserDataSingletonNetworkCallback() {
            @Override
            public void callBackSuccess() {
                showCard(view, savedInstanceState);
            }

            @Override
            public void callBackFail() {
                showCard(view, savedInstanceState);
            }
        });
    }

    private void showCard(View view, Bundle savedInstanceState) {
        // The screen may have been left while the data was loading.
        if (getView() == view) {
            mCardPaymentHistory.onViewCreated(view, savedInstanceState);
        }
    }
}
