/*
 * Runs a step-by-step flow of six cards inside one fragment and moves between them with an
 * Animations instance that tracks the current card index. onCreate creates the cards,
 * onViewCreated gives them the root view, and every later lifecycle, permission, activity-result
 * and save-state call is passed on to all six. The cards call back through the listener methods
 * (nextCard…, previousAnimation, closeCard), and each move copies the new index into currentView,
 * which onBackPressed uses. A vertical drag past the bottom or top edge of a card's scroll view
 * works like a swipe: it asks the card to validate, or it steps back one card. The cards are
 * created only when cancellationPolicy is false, and the later lifecycle methods use them without
 * null checks.
 */
package com.ixleto.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixleto.R;
import com.ixleto.activity.HomeAgentsActivity;
import com.ixleto.custom.NetworkStateReceiver;
import com.ixleto.manager.NetworkManager;
import com.ixleto.model.ChangesNetworkStatus;
import com.ixleto.model.MessageEvent;
import com.ixleto.model.WebService;
import com.ixleto.model.cards.CardAddInformationListener;
import com.ixleto.model.cards.CardConfirmationFormAgentCancel;
import com.ixleto.model.cards.CardConfirmationFormListener;
import com.ixleto.model.cards.CardContactDetailsCancelAgent;
import com.ixleto.model.cards.CardContactDetailsListener;
import com.ixleto.model.cards.CardInsuranceDetailsCancelAgent;
import com.ixleto.model.cards.CardInsuranceDetailsListener;
import com.ixleto.model.cards.CardPersonalDetailsAgentCancel;
import com.ixleto.model.cards.CardPersonalDetailsListener;
import com.ixleto.model.cards.CardPrivateInsurance;
import com.ixleto.model.cards.CardSelectCompanyAgentCancel;
import com.ixleto.model.cards.CardSelectCompanyListener;
import com.ixleto.model.cards.CardSendingDocumentAgentCancel;
import com.ixleto.model.cards.CardSendingDocumentListener;
import com.ixleto.utils.Animations;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PolicyFragmentCancelAgent extends Fragment implements CardSelectCompanyListener, CardInsuranceDetailsListener,
        CardPersonalDetailsListener, CardContactDetailsListener, CardAddInformationListener, CardConfirmationFormListener,
        CardSendingDocumentListener, View.OnTouchListener, Animations.AnimationCallback, ChangesNetworkStatus {


    private static final String TAG = PolicyFragmentCancelAgent.class.getSimpleName();
    /**
     * Bundle key: newInstance stores marginTop under it and onCreate reads it back.
     */
    private static final String KEY_ARG = "margin";

    /**
     * The host activity, set in onAttach and cleared at the end of onDetach; closeCard and
     * onDestroy check it for null before using it.
     */
    private OnFragmentInteractionListener mListener;
    protected int marginTop;
    /**
     * Created in initAnimations during onViewCreated and set to null in onDestroy. Its currentCard
     * field is the source of truth for currentView.
     */
    private Animations animations;
    /**
     * A distance in pixels, not a speed: 200 dp scaled by screen density in onViewCreated. For
     * example, a density of 2.0 gives 400 px, and an edge drag must travel further than that to
     * switch cards.
     */
    private int mMinimumVelocity;

    /**
     * Mirrors animations.currentCard after every move and is read by onBackPressed.
     */
    private ViewsEnum currentView = ViewsEnum.SelectCompany_VIEW;
    /**
     * Y position where the current edge drag was anchored; it is reset to 0 when a gesture ends or
     * a switch fires.
     */
    private int y;
    /**
     * Y of the previous ACTION_MOVE, compared with the next one to tell the drag direction.
     */
    private int yMove;
    /**
     * Read only in onCreate, where it decides whether the cards are created.
     */
    private boolean cancellationPolicy = false;
    private boolean isSendingFax = false;
    private boolean isCompanySelected = false;

    /**
     * Created once, on the first onResume, then registered on every onResume and unregistered on
     * every onPause.
     */
    private NetworkStateReceiver mReceiver;

    public boolean isCancellation() {
        return cancellationPolicy;
    }

    public void setCancellation(boolean cancellation) {
        this.cancellationPolicy = cancellation;
    }

    //card Select Company Landing
    private CardSelectCompanyAgentCancel cardSelectCompany;

    //card Insurance Details
    private CardInsuranceDetailsCancelAgent cardInsuranceDetails;

    //card Details
    private CardPrivateInsurance cardPrivateInsurance;
    private CardPersonalDetailsAgentCancel cardPersonalDetails;
    private CardContactDetailsCancelAgent cardContactDetails;
    private CardConfirmationFormAgentCancel cardConfirmationForm;
    private CardSendingDocumentAgentCancel cardSendingDocument;

    /**
     * The id list is empty, so this method is bound to no view. When called, it forwards to
     * getSwitch as a forward (not back) action.
     */
    @OnClick({
    })
    protected void onClick(View view) {
        onClickButterKnife(view);
    }

    /**
     * The bound fields are package-private so the companion ViewBinder can assign them directly.
     */
    @Bind(R.id.card_select_company)
    View viewSelectCompany;

    @Bind(R.id.card_insurance_details_cancel_agent)
    View viewInsuranceDetails;

    @Bind(R.id.card_personal_details_agent_cancel)
    View viewPersonalDetails;

    @Bind(R.id.card_contact_details)
    View viewContactDetails;

    @Bind(R.id.card_agent_send_doc_cancel)
    View viewVerifySms;

    @Bind(R.id.send_document)
    View viewSendDocument;

    /**
     * The four ScrollViews are registered in initTouchListener with this fragment as their touch
     * listener, which drives the drag-to-switch gesture.
     */
    @Bind(R.id.scroll_insurance_details_cancel)
    ScrollView scrollViewInsuranceDetails;

    @Bind(R.id.scroll_personal_details)
    ScrollView scrollViewPersonalDetails;

    @Bind(R.id.scroll_contact_details)
    ScrollView scrollViewContactDetails;

    @Bind(R.id.scroll_verify_sms)
    ScrollView scrollViewVerifySms;


    protected NetworkManager networkManager;


    /**
     * Built from WebService.retrofit in onViewCreated.
     */
    protected WebService webService;

    /**
     * Set on ACTION_DOWN only while no animation is running; ACTION_MOVE events count toward a
     * switch only while it is true.
     */
    protected boolean isDrag;
    /**
     * While true, the next move only records yMove and does not judge a direction.
     */
    protected boolean firstTouch = true;
    /**
     * up and down record which edge currently has the anchor y. When the drag turns around, the
     * anchor is placed again at the new position.
     */
    private boolean up = false;
    private boolean down = false;

    /**
     * Delivered on the main thread. The subscription is registered in onCreate and removed in
     * onDetach. The event name is matched without regard to case.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getName().equalsIgnoreCase("HIDE_DATE_PICKER")) {
            cardPersonalDetails.hideDatePicker();
        }
    }

    /**
     * Factory that puts marginTop into the arguments, so onCreate can read it with getArguments().
     */
    public static PolicyFragmentCancelAgent newInstance(int marginTop) {
        PolicyFragmentCancelAgent fragment = new PolicyFragmentCancelAgent();
        Bundle args = new Bundle();
        args.putInt(KEY_ARG, marginTop);
        fragment.setArguments(args);
        fragment.currentView = ViewsEnum.SelectCompany_VIEW;
        return fragment;
    }

    /**
     * Enum to indicate on witch view is the user.
     */
    private enum ViewsEnum {
        /**
         * The ordinal of each value equals the card index in Animations, which follows the order
         * of views added in initAnimations.
         */
        SelectCompany_VIEW, InsuranceDetails_VIEW, PersonalDetails_VIEW, ContactDetails_VIEW, DocumentSend_VIEW, Congratulations_VIEW;

        /**
         * Turns a card index into a view value, for example 2 gives PersonalDetails_VIEW. Any
         * value outside 0–5 returns null, and switching on a null currentView in onBackPressed
         * would throw NullPointerException.
         */
        public static ViewsEnum fromInteger(int x) {
            ViewsEnum ve;
            switch (x) {
                case 0:
                    ve = SelectCompany_VIEW;
                    break;
                case 1:
                    ve = InsuranceDetails_VIEW;
                    break;
                case 2:
                    ve = PersonalDetails_VIEW;
                    break;
                case 3:
                    ve = ContactDetails_VIEW;
                    break;
                case 4:
                    ve = DocumentSend_VIEW;
                    break;
                case 5:
                    ve = Congratulations_VIEW;
                    break;
                default:
                    ve = null;
                    break;
            }
            return ve;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Clears the shared singleton at the start so that state left by an earlier flow is
        // dropped before the cards are created.
        this.networkManager = NetworkManager.getInstance();
        this.networkManager.clearNetworkManager();

        // Expects arguments to be present, as newInstance sets them; without arguments
        // getArguments() returns null here.
        marginTop = getArguments().getInt(KEY_ARG);

        EventBus.getDefault().register(this);

        // The cards receive the host activity here, so it must be an AppCompatActivity or the cast
        // fails.
        if(!cancellationPolicy) {
            cardSelectCompany = new CardSelectCompanyAgentCancel(this, (AppCompatActivity) getActivity());
            cardInsuranceDetails = new CardInsuranceDetailsCancelAgent(this, (AppCompatActivity) getActivity());
            cardPersonalDetails = new CardPersonalDetailsAgentCancel(this, (AppCompatActivity) getActivity());
            cardContactDetails = new CardContactDetailsCancelAgent(this, (AppCompatActivity) getActivity());
            cardConfirmationForm = new CardConfirmationFormAgentCancel(this, (AppCompatActivity) getActivity());
            cardSendingDocument = new CardSendingDocumentAgentCancel(this, (AppCompatActivity) getActivity());

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Rejects any host that does not implement OnFragmentInteractionListener, throwing
        // RuntimeException before any other setup runs.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_agent_cancel, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come first: the cards, initAnimations and initTouchListener below all read
        // the bound fields.
        ButterKnife.bind(this, view);

        // Document details are created only when absent, so existing ones are kept.
        if(NetworkManager.getInstance().getDocumentDetails() == null){
            NetworkManager.getInstance().createDocumentDetails();
        }

        cardSelectCompany.onViewCreated(view, savedInstanceState);
        cardInsuranceDetails.onViewCreated(view, savedInstanceState);
        cardPersonalDetails.onViewCreated(view, savedInstanceState);
        cardContactDetails.onViewCreated(view, savedInstanceState);
        cardConfirmationForm.onViewCreated(view, savedInstanceState);
        cardSendingDocument.onViewCreated(view, savedInstanceState);

        // Converts the 200 dp threshold to pixels by multiplying by density and cutting off the
        // fraction.
        float density = getResources().getDisplayMetrics().density;
        final int MIN_FLING_VELOCITY = 200;
        mMinimumVelocity = (int) (MIN_FLING_VELOCITY * density);

        this.webService = WebService.retrofit.create(WebService.class);

        this.initAnimations();
        this.initTouchListener();
    }

    /**
     * Casts the host to HomeAgentsActivity, so it throws ClassCastException under any other
     * activity.
     */
    public void hideInput() {
        ((HomeAgentsActivity) getActivity()).hideInput(null);
    }

    //back button from activity
    public boolean onBackPressed() {
        // Returns true when the fragment handled back itself. On cards 1–4 it steps back one card.
        // On the final card it blocks back and does nothing else. On the first card it returns
        // false, so the activity handles back.
        boolean prevent = false;
        switch (this.currentView) {
            case SelectCompany_VIEW:
                break;
            case InsuranceDetails_VIEW:
                previousAnim();
                prevent = true;
                break;
            case PersonalDetails_VIEW:
                previousAnim();
                prevent = true;
                break;
            case ContactDetails_VIEW:
                previousAnim();
                prevent = true;
                break;
            case DocumentSend_VIEW:
                previousAnim();
                prevent = true;
                break;
            case Congratulations_VIEW:
                prevent = true;
                break;
        }
        return prevent;
    }

    //CREATE AND MANAGER ANIMATION
    protected void initAnimations() {
        // The order of this list sets the card indices, from 0 (select company) to 5 (send
        // document). It must match ViewsEnum and the index cases in animationNextEnd.
        ArrayList<View> mItems = new ArrayList<>();
        mItems.add(this.viewSelectCompany);
        mItems.add(this.viewInsuranceDetails);
        mItems.add(this.viewPersonalDetails);
        mItems.add(this.viewContactDetails);
        mItems.add(this.viewVerifySms);
        mItems.add(this.viewSendDocument);
        this.animations = new Animations(this.getContext(), mItems);
        // Finished animations are reported back through animationNextEnd and animationPreviousEnd.
        this.animations.setAnimationCallback(this);
    }

    /**
     * Only these four scroll views are registered here. Touches on the other ids that onTouch
     * handles arrive when the cards call OnTouch.
     */
    private void initTouchListener() {
        this.scrollViewInsuranceDetails.setOnTouchListener(this);
        this.scrollViewPersonalDetails.setOnTouchListener(this);
        this.scrollViewContactDetails.setOnTouchListener(this);
        this.scrollViewVerifySms.setOnTouchListener(this);
    }

    /**
     * Gives the select-company card margins on the left, right and bottom, with no top margin.
     */
    private void hideToolBar() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        int margin = getResources().getDimensionPixelOffset(R.dimen.nav_header_vertical_spacing);
        lp.setMargins(margin, 0, margin, margin);

        this.viewSelectCompany.setLayoutParams(lp);
    }

    /**
     * Hides the keyboard, advances the animation, then reads the new index back so that
     * currentView follows the Animations state.
     */
    protected void nextAnim() {
        this.hideInput();
        this.animations.nextAnim();
        this.currentView = ViewsEnum.fromInteger(this.animations.currentCard);
    }

    protected void previousAnim() {
        this.hideInput();
        this.animations.previousAnim();
        this.currentView = ViewsEnum.fromInteger(this.animations.currentCard);
    }

    protected boolean isAnimation() {
        return this.animations.isAnimation();
    }

    /**
     * Jumps straight to card 0 and clears all six cards, which resets the whole flow.
     */
    public void firstCard() {
        this.animations.backToTheCard(0);
        this.currentView = ViewsEnum.SelectCompany_VIEW;
        this.cardSelectCompany.clearCard(this.getContext());
        this.cardInsuranceDetails.clearCard(this.getContext());
        this.cardPersonalDetails.clearCard(this.getContext());
        this.cardContactDetails.clearCard(this.getContext());
        this.cardConfirmationForm.clearCard(this.getContext());
        this.cardSendingDocument.clearCard(this.getContext());
    }

    /**
     * ACTION_UP resets all drag state whether or not an animation is running. ACTION_DOWN starts a
     * drag only when no animation is running. getAction is compared directly, so pointer events
     * that carry an index in their action value match none of these branches.
     */
    protected void isAnim(View v, MotionEvent event) {
        if (MotionEvent.ACTION_UP == event.getAction()) {
            this.isDrag = false;
            this.down = false;
            this.up = false;
            this.firstTouch = true;
            this.yMove = 0;
            this.y = 0;
        }

        if (!this.isAnimation()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                this.isDrag = true;
            } else {
                if (MotionEvent.ACTION_MOVE == event.getAction() && this.isDrag) {
                    this.eventMove(v, event);
                }
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Always returns false, so the touched view still gets the event and keeps scrolling. For
        // input fields and spinners, the view three parents up is treated as the card container.
        // This relies on each field sitting exactly three levels below the scroll view whose id
        // getSwitch recognizes.
        switch (v.getId()) {
            case R.id.scroll_personal_details:
            case R.id.scroll_add_information:
            case R.id.scroll_contact_details:
            case R.id.scroll_insurance_details_cancel:
            case R.id.scroll_verify_sms:
                this.isAnim(v, event);
                break;
            case R.id.spinner_cancelation_reason:
                Log.d("cancelation", "cancelation reason");
                break;
            case R.id.spinner_payment_type:
                Log.d("paymentType", "payment type touched");
                break;
            case R.id.spinner_insurance_details:
            case R.id.spinner_type_insurance_details:
            case R.id.first_name:
            case R.id.last_name:
            case R.id.passport:
            case R.id.street:
            case R.id.house_number:
            case R.id.zip_code:
            case R.id.email:
            case R.id.phone_number:
            case R.id.number_of_insured:
            case R.id.policy_number:
                this.isAnim((View) v.getParent().getParent().getParent(), event);
                break;

        }
        return false;
    }


    private void onClickButterKnife(View view) {
        this.getSwitch(view, false);
    }

    /**
     * The first move of a drag only records yMove. Later moves compare the new Y with the previous
     * one to find the direction, then check whether the scroll view is at its bottom or top edge.
     * Once at an edge, travel further than mMinimumVelocity from the anchor y triggers getSwitch.
     */
    private void eventMove(View v, MotionEvent event) {

        if (this.firstTouch) {
            this.yMove = (int) event.getY();
            this.firstTouch = false;
        } else {
            boolean dragDown;
            // A smaller Y than before means the finger moved up, which scrolls the content toward
            // its bottom; this is treated as dragDown.
            if (this.yMove - (int) event.getY() > 0) {
                dragDown = true;
            } else {
                dragDown = false;
            }

            this.yMove = (int) event.getY();

            if (dragDown) {
                int bot = 0;
                try {
                    // Expects v to be a RelativeLayout or a ScrollView. A failed cast is ignored,
                    // and a container with no children ends the check.
                    if (((RelativeLayout) v).getChildCount() == 0) {
                        return;
                    }
                } catch (ClassCastException castException) {
                }

                try {
                    if (((ScrollView) v).getChildCount() == 0) {
                        return;
                    }
                } catch (ClassCastException castException) {
                }

                View child = null;
                try {
                    child = ((RelativeLayout) v).getChildAt(0);
                } catch (ClassCastException castException) {
                    castException.printStackTrace();
                }

                // When v is a ScrollView, this replaces child with the ScrollView's first child.
                // The content's bottom edge is then compared with the visible area.
                try {
                    child = ((ScrollView) v).getChildAt(0);
                } catch (ClassCastException castException) {
                    castException.printStackTrace();
                }
                bot = child.getBottom();

                int hs = v.getHeight();
                int ys = v.getScrollY();
                // diff ≤ 0 means the view is scrolled to its end. For example, content bottom
                // 1500, height 1000 and scrollY 500 give 0, so the view is at the bottom edge.
                int diff = bot - (hs + ys);
                if (diff <= 0) {
                    // The first move at the bottom edge anchors y. Later moves measure from that
                    // anchor until the direction changes.
                    if (!this.up) {
                        this.y = (int) event.getY();
                        this.up = true;
                        this.down = false;
                    }
                    // Example: threshold 400, anchor 900, current Y 450 gives a difference of 450,
                    // which is more than 400, so the drag state is reset and a forward switch
                    // fires.
                    if (this.y - (int) event.getY() > this.mMinimumVelocity) {
                        this.isDrag = false;
                        this.firstTouch = true;
                        this.yMove = 0;
                        this.y = 0;
                        this.getSwitch(v, false);
                    }
                }
            } else {
                int ys = v.getScrollY();
                // scrollY of 0 means the view is at its top. Dragging down further than the
                // threshold from the anchor steps back one card.
                if (ys == 0) {
                    if (!this.down) {
                        this.y = (int) event.getY();
                        this.down = true;
                        this.up = false;
                    }
                    if ((int) event.getY() - this.y > this.mMinimumVelocity) {
                        this.isDrag = false;
                        this.firstTouch = true;
                        this.yMove = 0;
                        this.y = 0;
                        this.getSwitch(v, true);
                    }
                }
            }
        }
    }

    /**
     * Chooses the card from the container's id. back steps to the previous card. Forward calls
     * validCard on the matching card, except for scroll_add_information and scroll_verify_sms,
     * where forward does nothing. An unknown id is ignored.
     */
    protected void getSwitch(View view, Boolean back) {
        switch (view.getId()) {
            case R.id.scroll_personal_details:
                if (back) {
                    this.previousAnim();
                } else {
                    this.cardPersonalDetails.validCard(view.getContext());
                }
                break;
            case R.id.scroll_add_information:
                if (back) {
                    this.previousAnim();
                }
                break;
            case R.id.scroll_contact_details:
                if (back) {
                    this.previousAnim();
                } else {
                    this.cardContactDetails.validCard(view.getContext());
                }
                break;
            case R.id.scroll_insurance_details_cancel:
                if (back) {
                    this.previousAnim();
                } else {
                    this.cardInsuranceDetails.validCard(view.getContext());
                }
                break;
            case R.id.scroll_verify_sms:
                if (back) {
                    this.previousAnim();
                }
                break;
        }
    }

    //card Select Company
    //action to manage where is the user
    @Override
    public void showToolbar() {
        // Uses the same margins as hideToolBar: left, right and bottom, with no top margin.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        int margin = getResources().getDimensionPixelOffset(R.dimen.nav_header_vertical_spacing);
        lp.setMargins(margin, 0, margin, margin);

        this.viewSelectCompany.setLayoutParams(lp);
    }

    //select company

    @Override
    public void nextCardInsuranceDetails() {
        // Sets the select-company layout params before moving on to the insurance details card.
        this.hideToolBar();
        this.nextAnim();
    }

    @Override
    public void companySelected(boolean selected) {
        this.setCompanySelected(selected);
    }

    @Override
    public void nextCardPersonalDetails() {
        this.nextAnim();
    }

    @Override
    public void OnTouch(View v, MotionEvent motionEvent) {
        this.onTouch(v,motionEvent);
    }

    @Override
    public void nextCardContactDetails() {
        this.nextAnim();
    }


    @Override
    public void nextCardAddInformation() {
        this.nextAnim();
    }

    @Override
    public void nextCardPreviewApprove() {
        this.nextAnim();
    }

    @Override
    public void nextCardSendingDocument() {
        this.nextAnim();
    }

    @Override
    public void EndCard() {
        //do nothing
    }

    @Override
    public void previousAnimation() {
        this.previousAnim();
    }

    @Override
    public void isSendingFax(boolean sending) {
        this.setSendingFax(sending);
    }

    @Override
    public void redirectUser() {
    }

    @Override
    public void closeCard() {
        if (this.mListener != null) {
            this.mListener.redirectUser();
        }
    }

    @Override
    public void callIsCanceled() {

    }

    //card Animation
    @Override
    public void animationNextEnd(int currentCard) {

        // Loads a card's data once it becomes current: index 1 loads departments, 4 loads document
        // links and 5 posts the signature. Other indices do nothing. The indices follow the list
        // order in initAnimations.
        switch (currentCard) {
            case 1:
                this.cardInsuranceDetails.loadDepartments(this.getContext());
                break;
            case 4:
                this.cardConfirmationForm.loadDocumentLinks(this.getContext());
                break;
            case 5:
                this.cardSendingDocument.postSignature(this.getContext());
                break;
        }
    }

    @Override
    public void animationPreviousEnd(int currentCard) {
        switch (currentCard) {
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Every card receives every permission result whatever the requestCode; the base class is
        // called last.
        this.cardSelectCompany.onRequestPermissionsResult(requestCode, permissions, grantResults);
        this.cardInsuranceDetails.onRequestPermissionsResult(requestCode, permissions, grantResults);
        this.cardPersonalDetails.onRequestPermissionsResult(requestCode, permissions, grantResults);
        this.cardContactDetails.onRequestPermissionsResult(requestCode, permissions, grantResults);
        this.cardConfirmationForm.onRequestPermissionsResult(requestCode, permissions, grantResults);
        this.cardSendingDocument.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // As with permissions, all six cards see every activity result before the base class does.
        this.cardSelectCompany.onActivityResult(requestCode, resultCode, data);
        this.cardInsuranceDetails.onActivityResult(requestCode, resultCode, data);
        this.cardPersonalDetails.onActivityResult(requestCode, resultCode, data);
        this.cardContactDetails.onActivityResult(requestCode, resultCode, data);
        this.cardConfirmationForm.onActivityResult(requestCode, resultCode, data);
        this.cardSendingDocument.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // All six cards write into the same Bundle, so their keys must not clash with each other.
        this.cardSelectCompany.onSaveInstanceState(outState);
        this.cardInsuranceDetails.onSaveInstanceState(outState);
        this.cardPersonalDetails.onSaveInstanceState(outState);
        this.cardContactDetails.onSaveInstanceState(outState);
        this.cardConfirmationForm.onSaveInstanceState(outState);
        this.cardSendingDocument.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onResume() {
        this.cardSelectCompany.onResume();
        this.cardInsuranceDetails.onResume();
        this.cardPersonalDetails.onResume();
        this.cardContactDetails.onResume();
        this.cardConfirmationForm.onResume();
        this.cardSendingDocument.onResume();

        // The same receiver instance is reused on every resume. Registering each time matches the
        // unregister call in onPause.
        if (this.mReceiver == null) {
            this.mReceiver = new NetworkStateReceiver();
            this.mReceiver.setmListener(this);
        }
        getActivity().registerReceiver(this.mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        super.onResume();
    }

    @Override
    public void onPause() {
        this.cardSelectCompany.onPause();
        this.cardInsuranceDetails.onPause();
        this.cardPersonalDetails.onPause();
        this.cardContactDetails.onPause();
        this.cardConfirmationForm.onPause();
        this.cardSendingDocument.onPause();

        getActivity().unregisterReceiver(this.mReceiver);
        super.onPause();
    }

    @Override
    public void onDetach() {
        this.cardSelectCompany.onDetach();
        this.cardInsuranceDetails.onDetach();
        this.cardPersonalDetails.onDetach();
        this.cardContactDetails.onDetach();
        this.cardConfirmationForm.onDetach();
        this.cardSendingDocument.onDetach();

        // Ends the EventBus subscription that onCreate started. mListener is cleared after super
        // so that the host stays reachable until then.
        EventBus.getDefault().unregister(this);
        super.onDetach();
        this.mListener = null;

    }

    @Override
    public void onDestroy() {
        this.cardSelectCompany.onDestroy();
        this.cardInsuranceDetails.onDestroy();
        this.cardPersonalDetails.onDestroy();
        this.cardContactDetails.onDestroy();
        this.cardConfirmationForm.onDestroy();
        this.cardSendingDocument.onDestroy();

        // After this line the fragment can no longer animate. The host is notified only if it is
        // still attached.
        this.animations = null;
        if (this.mListener != null) this.mListener.onDestroySendFaxFragment();
        // Clears the shared NetworkManager so this flow's data does not carry into the next
        // screen. The Token stays: it is the agent's logged-in session.
        NetworkManager.getInstance().clearNetworkManager();
        super.onDestroy();
    }

    public boolean isSendingDocument() {
        // Reflects the last value that a card reported through isSendingFax.
        return this.isSendingFax;
    }

    public void setSendingFax(boolean isSendingFax) {

        this.isSendingFax = isSendingFax;
    }


    @Override
    public boolean isCompanySelected() {
        return this.isCompanySelected;
    }

    public void setCompanySelected(boolean companySelected) {
        this.isCompanySelected = companySelected;
    }


    @Override
    public void connectedInternet() {
    }

    @Override
    public void disconnectedInternet() {
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {

        /**
         * Called from closeCard. Within this fragment, only redirectUser and
         * onDestroySendFaxFragment are ever called.
         */
        void redirectUser();

        void showActionBarSendFaxFragment();

        void hideActionBarSendFaxFragment();

        /**
         * Called from onDestroy while a host is attached.
         */
        void onDestroySendFaxFragment();
    }

}
