/*
 * Shows the same four-column company picker as the regular company card, for the agent
 * cancellation flow, and reports the chosen company to the same kind of listener. onViewCreated
 * builds the grid and the next button, shows a progress dialog, sizes the items after the first
 * layout pass, and loads the list. Loading fetches a token into the Token singleton when none is
 * stored, and then requests the companies. Here the dialog is closed as soon as the token reply
 * arrives, before the company request starts.
 */
package com.ixleto.model.cards;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;

import com.ixleto.R;
import com.ixleto.adapter.CustomRecyclerViewAdapter;
import com.ixleto.adapter.RecyclerItemClickListener;
import com.ixleto.adapter.SpacesItemDecoration;
import com.ixleto.manager.Token;
import com.ixleto.model.CompanyList;
import com.ixleto.model.TokenModel;
import com.ixleto.model.WebService;
import com.ixleto.utils.Util;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CardSelectCompanyAgentCancel extends BaseCard{
    private RecyclerView recyclerView;
    private CustomRecyclerViewAdapter adapter;
    /**
     * This list is shared with the adapter, so it is cleared and refilled in place and never
     * reassigned.
     */
    private ArrayList<CompanyList.Company> companyArrayList = new ArrayList<>();
    private CardSelectCompanyListener listener;

    private WebService webService;
    private Button next;
    private Context mContext;

    public CardSelectCompanyAgentCancel(CardSelectCompanyListener listener, AppCompatActivity activity) {
        super.setActivity(activity);
        this.listener = listener;
        webService = WebService.retrofit.create(WebService.class);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContext = view.getContext();
        initRecyclerView(mContext);
        // The grid and adapter from initRecyclerView must exist before the sizing listener and the
        // request callbacks use them.
        showProgressDialog();
        resizingItemRecyclerView(mContext);
        getListCompanies();
    }

    private void initRecyclerView(final Context context) {
        // This relies on the view's context being an Activity; the cast throws ClassCastException
        // otherwise.
        recyclerView = (RecyclerView) ((Activity) context).findViewById(R.id.recycler);
        next = (Button) ((Activity) context).findViewById(R.id.btn_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens without a listener; with one, the card advances only when the
                // listener says a company is chosen, and otherwise it shows an error dialog.
                if(listener != null){
                    if(listener.isCompanySelected()){
                        listener.nextCardInsuranceDetails();
                    }else{
                        Util.showDialogError(getActivity(), getActivity().getString(R.string.choose_company));
                    }
                }
            }
        });

        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        adapter = new CustomRecyclerViewAdapter(context, companyArrayList);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpacesItemDecoration(context.getResources().getDimensionPixelSize(R.dimen.spacing_item_recycler_wiew)));

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The position indexes companyArrayList, which the adapter displays in the
                        // same order.
                        adapter.setSelectedObject(position);
                        adapter.notifyDataSetChanged();
                        setCompanyId(companyArrayList.get(position).getId());
                        if (listener != null){
                            listener.companySelected(true);
                        }
                    }
                }));
    }

    private void resizingItemRecyclerView(final Context context){
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                // The listener is removed on its first call, so sizing runs once from the first
                // measured width.
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int viewWidth = recyclerView.getMeasuredWidth();
                // For example, a 720 px grid with 12 px spacing gives cells of 180 - 12 = 168 px.
                int cardViewWidth = (viewWidth / 4) - context.getResources().getDimensionPixelOffset(R.dimen.spacing_item_recycler_wiew);
                adapter.setCardView(cardViewWidth);
            }
        });
    }

    @Override
    public void clearCard(Context context) {
        super.clearCard(context);
        clearDocument();
        // -1 matches no position, so the highlight is cleared along with the stored document and
        // company choice.
        adapter.setSelectedObject(-1);
        adapter.notifyDataSetChanged();

        if(listener != null){
            listener.companySelected(false);
        }
    }

    public void getListCompanies() {
        String token = getToken();
        if (token == null) {
            Call<TokenModel> callToken = webService.getToken();
            callToken.enqueue(new Callback<TokenModel>() {
                @Override
                public void onResponse(Call<TokenModel> call, Response<TokenModel> response) {
                    TokenModel tokenModel = response.body();
                    // The dialog is closed before success is checked, so the following company
                    // request runs with no dialog showing.
                    dismissProgressDialog();
                    if (response.isSuccessful()) {
                        // The token is stored in the singleton before gettingCompanies runs,
                        // because that method reads the token from there.
                        Token.getInstance().setToken(tokenModel.getResponse());
                        gettingCompanies();
                    }
                }

                @Override
                public void onFailure(Call<TokenModel> call, Throwable t) {
                    dismissProgressDialog();
                }
            });
        } else {
            gettingCompanies();
        }
    }

    private void gettingCompanies() {
        Call<CompanyList> callCompany = webService.getCompanyList(Token.getInstance().getToken());
        callCompany.enqueue(new Callback<CompanyList>() {
            @Override
            public void onResponse(Call<CompanyList> call, Response<CompanyList> response) {
                dismissProgressDialog();
                // Items are replaced only for a successful reply with a body; otherwise the grid
                // keeps its previous items.
                if (response.isSuccessful() && response.body() != null) {
                    CompanyList company = response.body();
                    companyArrayList.clear();
                    companyArrayList.addAll(company.getCompanies());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<CompanyList> call, Throwable t) {
                dismissProgressDialog();
            }
        });
    }
}
