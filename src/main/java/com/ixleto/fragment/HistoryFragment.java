/*
 * Shows a history list card and a history detail card, and animates between them as two states of
 * one screen. onCreate builds the card helpers. onViewCreated binds the views, hands the view to
 * each card, loads the list data and builds an Animations sequence over the two views. Picking an
 * entry fills the detail card and advances, and Back reverses while the detail is showing; both
 * decide from mCurrentView, which follows the Animations index.
 */
package com.ixleto.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixleto.R;
import com.ixleto.activity.HomeAgentsActivity;
import com.ixleto.model.ChangesNetworkStatus;
import com.ixleto.model.UserActionList;
import com.ixleto.model.WebService;
import com.ixleto.model.cards.CardHistory;
import com.ixleto.model.cards.CardHistoryItem;
import com.ixleto.utils.Animations;

import java.util.ArrayList;

public class HistoryFragment extends Fragment implements View.OnTouchListener, Animations.AnimationCallback, ChangesNetworkStatus {
    private Context context;
    private Animations animations;
    private CardHistory mCardHistory;
    private CardHistoryItem mCardHistoryItem;
    /**
     * Package-visible rather than private because the view binder in this package assigns these
     * fields directly.
     */
    @Bind(R.id.card_history_item)
    View mHistoryItemView;
    @Bind(R.id.card_history)
    View mHistoryView;
    private WebService webService;
    private int mMinimumVelocity;
    private ArrayList<UserActionList.UserAction> mUserActionList;
    private ViewsEnum mCurrentView;

    public HistoryFragment() {
        // Required empty public constructor
    }


    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before initAnimations, which puts these two fields into the animation
        // list.
        ButterKnife.bind(this, view);
        this.context = view.getContext();
        mCurrentView = ViewsEnum.HISTORY_VIEW;
        final float density = getResources().getDisplayMetrics().density;
        final int MIN_FLING_VELOCITY = 200;
        // Scales a 200 dp threshold to pixels, e.g. 200 × 2.0 density = 400.
        mMinimumVelocity = (int) (MIN_FLING_VELOCITY * density);
        // The card helpers already exist because onCreate runs before this callback.
        mCardHistory.onViewCreated(view, savedInstanceState);
        mCardHistory.settingData(context);
        mCardHistoryItem.onViewCreated(view, savedInstanceState);
        initAnimations();
    }

    protected void initAnimations() {
        // List order sets the card indexes: the history list is 0 and the detail is 1, which is
        // what ViewsEnum.fromInteger expects.
        ArrayList<View> mItems = new ArrayList<>();
        mItems.add(mHistoryView);
        mItems.add(mHistoryItemView);
        animations = new Animations(getContext(), mItems);
        animations.setAnimationCallback(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCardHistoryItem = new CardHistoryItem((AppCompatActivity) getActivity());
        mCardHistory = new CardHistory(this);

    }

    protected void nextAnim() {
        animations.nextAnim();
        // Reads the position back from Animations' own index instead of assuming a step.
        mCurrentView = ViewsEnum.fromInteger(animations.currentCard);
    }

    protected void previousAnim() {
        animations.previousAnim();
        mCurrentView = ViewsEnum.fromInteger(animations.currentCard);
    }

    public void showHistoryItem(UserActionList.UserAction action, View view) {
        // Ignored unless the list is showing, so a tap while the detail is up does not advance
        // again. The host activity must be a HomeAgentsActivity.
        if (ViewsEnum.isEqual(mCurrentView, ViewsEnum.HISTORY_VIEW)) {
            HomeAgentsActivity activity = (HomeAgentsActivity) getActivity();
            activity.hideInput(view);
            // The action is set before the slide so the detail card holds the entry when it comes
            // into view.
            mCardHistoryItem.setAction(action);
            nextAnim();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false leaves the event for the view's own handling.
        return false;
    }

    @Override
    public void showToolbar() {

    }

    @Override
    public void animationNextEnd(int currentCard) {

    }

    @Override
    public void animationPreviousEnd(int currentCard) {

    }

    @Override
    public void connectedInternet() {

    }

    @Override
    public void disconnectedInternet() {

    }

    /**
     * Returns true only when the detail card was showing and the slide back to the list began;
     * otherwise the caller handles Back.
     */
    public boolean onBackPressed() {
        boolean isHandled = false;
        switch (mCurrentView) {
            case HISTORY_ITEM_VIEW:
                previousAnim();
                isHandled = true;
                break;
        }
        return isHandled;
    }

    private enum ViewsEnum {
        HISTORY_VIEW,
        HISTORY_ITEM_VIEW;

        /**
         * Maps an Animations index to a state: 0 to the list, 1 to the detail, any other value to
         * null.
         */
        public static ViewsEnum fromInteger(int x) {
            ViewsEnum ve;
            switch (x) {
                case 0:
                    ve = HISTORY_VIEW;
                    break;
                case 1:
                    ve = HISTORY_ITEM_VIEW;
                    break;
                default:
                    ve = null;
            }
            return ve;
        }

        public static boolean isEqual(ViewsEnum first, ViewsEnum second) {
            return first.ordinal() == second.ordinal();
        }
    }
}
