/*
 * Loads the agent's action history from the web service, shows it in a RecyclerView and narrows it
 * to entries whose receiver name starts with the search text. mUserActionList keeps the full
 * loaded list, while mFilteredUserActionList holds what the adapter shows; both are set only after
 * a successful, non-empty load. onViewCreated starts everything, and the search box filters
 * nothing until a list has arrived.
 */
package com.ixleto.model.cards;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ixleto.R;
import com.ixleto.activity.HomeAgentsActivity;
import com.ixleto.adapter.HistoryRecyclerViewAdapter;
import com.ixleto.adapter.SpacesItemDecoration;
import com.ixleto.custom.BitulPreferenceManager;
import com.ixleto.fragment.HistoryFragment;
import com.ixleto.manager.Token;
import com.ixleto.model.UserActionList;
import com.ixleto.model.WebService;
import com.ixleto.utils.OnReloginCallback;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CardHistory extends BaseCard implements View.OnClickListener, View.OnTouchListener {

    private RecyclerView mRecyclerView;
    private AppCompatEditText mSearchView;
    private TextView hintText;
    private HistoryRecyclerViewAdapter adapter;
    private String searchWord;
    private ArrayList<UserActionList.UserAction> mUserActionList;
    private ArrayList<UserActionList.UserAction> mFilteredUserActionList;
    private HistoryFragment mFragment;
    private WebService webService;

    /**
     * Takes the activity from the fragment at construction, so the fragment must already be
     * attached to one.
     */
    public CardHistory(HistoryFragment fragment) {
        mFragment = fragment;
        super.setActivity((AppCompatActivity) mFragment.getActivity());
    }

    /**
     * Starts the history request before attaching the search watcher; typing before the response
     * arrives is ignored by the watcher's null and size check.
     */
    private void initRecyclerView(final Context context) {
        mRecyclerView = (RecyclerView) ((Activity) context).findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(context.getResources().getDimensionPixelSize(R.dimen.spacing_item_recycler_wiew)));
        mSearchView = (AppCompatEditText) ((Activity) context).findViewById(R.id.search_view);
        hintText = (TextView) ((Activity) context).findViewById(R.id.search_hint_text);
        gettingHistory();
        mSearchView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                Log.d("beforeTextChanged" + " afterTextChanged", " S " + s);

                searchWord = s.toString();
                if (mUserActionList != null &&  mUserActionList.size() > 0) {
                    // Empty text shows the hint and restores the full list; the filter below then
                    // runs with an empty key, which every name starts with, so all items stay.
                    if (searchWord.length() == 0) {
                        hintText.setVisibility(View.VISIBLE);
                        mFilteredUserActionList.clear();
                        mFilteredUserActionList.addAll(mUserActionList);
                        adapter.updatingData(mFilteredUserActionList);
                    } else {
                        hintText.setVisibility(View.INVISIBLE);
                    }
                    // The prefix match is case-sensitive: a key of ab keeps a name abc but drops
                    // Abc. Each change builds a new filtered list from the full one, so deleting
                    // characters widens the result again.
                    mFilteredUserActionList = filterArray(mUserActionList, s.toString());
                    adapter.updatingData(mFilteredUserActionList);

                }

            }
        });
    }

    /**
     * Requires the fragment's activity to be a HomeAgentsActivity. When no view has focus, the
     * keyboard call throws, the exception is printed, and the search field still loses focus.
     */
    public void hideKeyboard() {
        HomeAgentsActivity activity = (HomeAgentsActivity) mFragment.getActivity();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        try {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        mSearchView.clearFocus();
    }

    /**
     * Builds a fresh adapter over the current filtered list and attaches it, replacing any adapter
     * set by setUserActionList.
     */
    public void settingData(Context context) {
        adapter = new HistoryRecyclerViewAdapter(context , mFilteredUserActionList,mFragment);
        mRecyclerView.setAdapter(adapter);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecyclerView(mFragment.getActivity());
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Returning false leaves the touch event unconsumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Copies the input into two separate lists, so filtering the shown list never alters the full
     * one; an existing adapter is updated instead of recreated.
     */
    private void setUserActionList(ArrayList<UserActionList.UserAction> userActionList) {
        mUserActionList = new ArrayList<>(userActionList);
        mFilteredUserActionList = new ArrayList<>(userActionList);
        if (adapter == null) {
            adapter = new HistoryRecyclerViewAdapter(activity, mFilteredUserActionList,mFragment);
        } else {
            adapter.updatingData(mFilteredUserActionList);
        }

        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Shows a progress dialog that every response and failure path dismisses. A successful
     * response with a null or empty list leaves the previous list untouched.
     */
    public void gettingHistory() {
        webService = WebService.retrofit.create(WebService.class);
        showProgressDialog();
        Call<UserActionList> userActionsCall = webService.getActionHistory(Token.getInstance().getToken());
        userActionsCall.enqueue(new Callback<UserActionList>() {
            @Override
            public void onResponse(Call<UserActionList> call, Response<UserActionList> response) {
                if (response.isSuccessful()) {
                    UserActionList userActionList = response.body();
                    dismissProgressDialog();
                    if (userActionList != null && userActionList.getUserActionList() != null && userActionList.getUserActionList().size() > 0) {
                        mUserActionList = new ArrayList<>();
                        mUserActionList.addAll(userActionList.getUserActionList());
                        setUserActionList(mUserActionList);
                        settingData(mFragment.getActivity());
                    }
                } else {
                    // An unauthorized response re-logs in and repeats the whole request; any
                    // other error leaves the shown list unchanged.
                    dismissProgressDialog();
                    if (response.code() == 401) {
                        BitulPreferenceManager.getInstance().relogin(new OnReloginCallback() {
                            @Override
                            public void OnRelogin() {
                                gettingHistory();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<UserActionList> call, Throwable t) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Returns a new list and leaves the input unchanged; an empty input gives an empty result.
     */
    public ArrayList<UserActionList.UserAction> filterArray(ArrayList<UserActionList.UserAction> arrayList, String keyWord) {
        ArrayList<UserActionList.UserAction> filteredArray = new ArrayList<>();
        for (UserActionList.UserAction item : arrayList) {
            if (item.getReceiver_name().startsWith(keyWord)) {
                filteredArray.add(item);
            }
        }
        return filteredArray;
    }
}
