/*
 * Payment-history card. It fills two counters and a progress bar from the cached user's sent and
 * total fax counts, then shows payments from the web service in a recycler list. onViewCreated
 * sets up the list and the blocking progress dialog first, because getData shows that dialog and
 * its callback feeds the adapter. Fetched payments are kept in paymentList, which the adapter also
 * receives; each successful response replaces its contents. A 401 triggers a relogin, after which
 * the same request is made again.
 */
package com.ixleto.model.cards;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixleto.R;
import com.ixleto.adapter.PaymentHistoryAdapter;
import com.ixleto.custom.BitulPreferenceManager;
import com.ixleto.custom.CustomProgress;
import com.ixleto.fragment.PaymentHistoryFragment;
import com.ixleto.manager.Token;
import com.ixleto.model.PaymentHistoryList;
import com.ixleto.model.UserDataSingleton;
import com.ixleto.model.WebService;
import com.ixleto.utils.OnReloginCallback;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CardPaymentHistory extends BaseCard implements View.OnClickListener ,
        View.OnTouchListener {
    private PaymentHistoryAdapter adapter;
    private CustomProgress progress;
    private RecyclerView mRecyclerView;
    private ProgressDialog pd;
    private PaymentHistoryFragment mParentFragment;
    /**
     * Passed to the adapter in settingData; getData clears and refills it, then hands it to
     * updatingData.
     */
    private ArrayList<PaymentHistoryList.PaymentHistory> paymentList = new ArrayList<>();
    private WebService webService;
    private TextView sentDocumentsTextView;
    private TextView allDocumentsTextView;

    public CardPaymentHistory(PaymentHistoryFragment fragment){
        this.mParentFragment = fragment;
        // The fragment's activity is read here, at construction, and cast to AppCompatActivity for
        // the base class.
        super.setActivity((AppCompatActivity) mParentFragment.getActivity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initRecyclerView(mParentFragment.getActivity());

        initProgressDialog(mParentFragment.getActivity());

        sentDocumentsTextView = (TextView) mParentFragment.getActivity().findViewById(R.id.sent_documents_text_view);
        String sentDocsCount = UserDataSingleton.getInstance().getUser().getData().getFaxes_sent();
        // A missing count is shown as 0 and also parses as 0 below. For example, sent null and
        // total "12" show 0 and 12 and give progress.setProgress(0, 12).
        if (sentDocsCount == null) sentDocsCount = "0";
        sentDocumentsTextView.setText(sentDocsCount);
        allDocumentsTextView = (TextView) mParentFragment.getActivity().findViewById(R.id.all_documents_text_view);
        String allDocsCount = UserDataSingleton.getInstance().getUser().getData().getFaxes_total();
        if (allDocsCount == null) allDocsCount = "0";
        allDocumentsTextView.setText(allDocsCount);
        progress = (CustomProgress)mParentFragment.getActivity().findViewById(R.id.progress_bar);
        int sendfax = Integer.parseInt(sentDocsCount);
        int allfax = Integer.parseInt(allDocsCount);
        progress.setProgress(sendfax, allfax);

        // The adapter is set before getData runs, so the list stays empty until the response
        // arrives.
        settingData(mParentFragment.getActivity());
        getData();
    }

    /**
     * Needs initProgressDialog to have run first. The isShowing checks here and in
     * dismissProgressDialog keep show and dismiss from being repeated.
     */
    @Override
    public void showProgressDialog() {
        if (!pd.isShowing()) {
            pd.show();
        }
    }

    @Override
    public void dismissProgressDialog(){
        if (pd.isShowing()){
            pd.dismiss();
        }
    }

    private void initRecyclerView(Context context) {
        mRecyclerView = (RecyclerView)mParentFragment.getActivity().findViewById(R.id.recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    public void settingData(final Context context) {
        adapter = new PaymentHistoryAdapter(context, paymentList, mParentFragment);
        mRecyclerView.setAdapter(adapter);
    }

    private void initProgressDialog(Context context) {
        pd = new ProgressDialog(context);
        pd.setMessage(context.getString(R.string.please_wait));
        // The back key and outside touches cannot close the dialog, so only dismissProgressDialog
        // removes it.
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    public void getData(){
        // A new service proxy is made on each call, including each retry after relogin.
        webService = WebService.retrofit.create(WebService.class);

        showProgressDialog();
        String token = Token.getInstance().getToken();
        Call<PaymentHistoryList> paymentHistoryCall = webService.getPaymentHistory(token);
        paymentHistoryCall.enqueue(new Callback<PaymentHistoryList>() {
            @Override
            public void onResponse(Call<PaymentHistoryList> call, Response<PaymentHistoryList> response) {
                dismissProgressDialog();
                if(response.isSuccessful()) {
                    if (response.body() != null) {
                        PaymentHistoryList data = response.body();
                        // Clearing first means a repeated fetch replaces the list rather than
                        // appending to it.
                        paymentList.clear();
                        List<PaymentHistoryList.PaymentHistory> payments = data.getPayments();
                        paymentList.addAll(payments);
                        adapter.updatingData(paymentList);
                    }
                } else if (response.code() == 401) {
                    dismissProgressDialog();
                    BitulPreferenceManager.getInstance().relogin(new OnReloginCallback() {
                        @Override
                        public void OnRelogin() {
                            getData();
                        }
                    });
                }
            }
            @Override
            public void onFailure(Call<PaymentHistoryList> call, Throwable t) {
                // A network failure closes the dialog and leaves the current list as it was.
                dismissProgressDialog();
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
