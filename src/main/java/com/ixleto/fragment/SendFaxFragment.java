/*
 * Hosts a multi-step form as a stack of card views and moves between them with an Animations
 * helper, while card objects do the work of each step and report back through listener interfaces.
 * onCreate builds one object per card, and onViewCreated binds views and hands the root view to
 * each card. Every later lifecycle, permission and activity-result callback is forwarded to all
 * seven cards in the same order. currentView mirrors Animations.currentCard after each move and
 * decides what the back button does. A vertical drag inside a card's scroll view that goes past a
 * density-scaled distance either validates the card (finger moving up at the bottom) or steps back
 * (finger moving down at the top).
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
import com.ixleto.activity.HomeActivity;
import com.ixleto.custom.NetworkStateReceiver;
import com.ixleto.manager.NetworkManager;
import com.ixleto.manager.Token;
import com.ixleto.model.ChangesNetworkStatus;
import com.ixleto.model.MessageEvent;
import com.ixleto.model.WebService;
import com.ixleto.model.cards.CardAddInformation;
import com.ixleto.model.cards.CardAddInformationListener;
import com.ixleto.model.cards.CardConfirmationForm;
import com.ixleto.model.cards.CardConfirmationFormListener;
import com.ixleto.model.cards.CardContactDetails;
import com.ixleto.model.cards.CardContactDetailsListener;
import com.ixleto.model.cards.CardInsuranceDetails;
import com.ixleto.model.cards.CardInsuranceDetailsListener;
import com.ixleto.model.cards.CardPersonalDetails;
import com.ixleto.model.cards.CardPersonalDetailsListener;
import com.ixleto.model.cards.CardPrivateInsurance;
import com.ixleto.model.cards.CardSelectCompany;
import com.ixleto.model.cards.CardSelectCompanyListener;
import com.ixleto.model.cards.CardSendingDocument;
import com.ixleto.model.cards.CardSendingDocumentListener;
import com.ixleto.utils.Animations;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SendFaxFragment extends Fragment implements
        CardSelectCompanyListener,
        CardInsuranceDetailsListener,
        CardPersonalDetailsListener,
        CardContactDetailsListener,
        CardAddInformationListener,
        CardConfirmationFormListener,
        CardSendingDocumentListener,
        View.OnTouchListener,
        Animations.AnimationCallback,
        ChangesNetworkStatus {

    private static final String TAG = SendFaxFragment.class.getSimpleName();
    /**
     * Argument key under which newInstance stores the top margin that onCreate reads back.
     */
    private static final String KEY_ARG = "margin";

    /**
     * Created in onViewCreated from the shared Retrofit instance.
     */
    protected WebService webService;
    /**
     * Process-wide singleton, cleared both when this fragment is created and when it is destroyed.
     */
    protected NetworkManager networkManager;

    /**
     * The host activity, set in onAttach (which throws if the host does not implement the
     * interface) and nulled in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    private Animations animations;

    /**
     * Created once on the first resume, then registered on every onResume and unregistered on
     * every onPause.
     */
    private NetworkStateReceiver mReceiver;

    protected int marginTop;

    /**
     * Card containers in the order that initAnimations hands them to Animations, so index 0 is the
     * company card and index 6 is the sending card. ButterKnife fills them in onViewCreated.
     */
    @Bind(R.id.card_select_company)
    View viewSelectCompany;
    @Bind(R.id.card_insurance_details)
    View viewInsuranceDetails;
    @Bind(R.id.card_personal_details)
    View viewPersonalDetails;
    @Bind(R.id.card_contact_details)
    View viewContactDetails;
    @Bind(R.id.card_add_information)
    View viewAddInformation;
    @Bind(R.id.card_verify_sms)
    View viewVerifySms;
    @Bind(R.id.send_document)
    View viewSendDocument;

    /**
     * Scrollable bodies of the cards that support swipe navigation. Each gets this fragment as its
     * touch listener and is matched by id in onTouch and getSwitch.
     */
    @Bind(R.id.scroll_insurance_details)
    ScrollView scrollViewInsuranceDetails;
    @Bind(R.id.scroll_personal_details)
    ScrollView scrollViewPersonalDetails;
    @Bind(R.id.scroll_contact_details)
    ScrollView scrollViewContactDetails;
    @Bind(R.id.scroll_add_information)
    ScrollView scrollViewAddInformation;
    @Bind(R.id.scroll_verify_sms)
    ScrollView scrollViewVerifySms;

    private CardSelectCompany cardSelectCompany;
    private CardInsuranceDetails cardInsuranceDetails;
    private CardPersonalDetails cardPersonalDetails;
    private CardContactDetails cardContactDetails;
    private CardAddInformation cardAddInformation;
    private CardConfirmationForm cardConfirmationForm;
    private CardSendingDocument cardSendingDocument;

    private CardPrivateInsurance cardPrivateInsurance;
    /**
     * Takes effect only if set through setCancellation before onCreate, because onCreate builds
     * the cards only while this is false.
     */
    private boolean cancellationPolicy = false;
    private boolean isSendingFax = false;
    private boolean isCompanySelected = false;
    /**
     * Threshold in pixels, compared against the distance between an anchored touch Y and the
     * current touch Y. It is set from 200 scaled by screen density.
     */
    private int mMinimumVelocity;
    /**
     * yMove holds the Y of the previous move event and is used to find the drag direction. y
     * anchors the point where the finger first reached an edge of the scroll content, and the
     * swipe distance is measured from it.
     */
    private int y, yMove;
    /**
     * Stays true until the first move of a gesture records yMove.
     */
    protected boolean firstTouch = true;
    /**
     * Set on ACTION_DOWN when no animation is running. Move events are processed only while it is
     * set.
     */
    protected boolean isDrag;
    /**
     * Tracks which edge the anchor y belongs to. A change of direction re-anchors y, so the
     * distance starts again from zero.
     */
    private boolean up = false, down = false;

    public interface OnFragmentInteractionListener {
        void showActionBarSendFaxFragment();

        void hideActionBarSendFaxFragment();

        void redirectUser();

        void onDestroySendFaxFragment();
    }

    /**
     * Public no-argument constructor. Create the fragment through newInstance, because onCreate
     * reads the margin argument without checking that it exists.
     */
    public SendFaxFragment() {

    }

    public boolean isCancellation() {

        return cancellationPolicy;
    }

    public void setCancellation(boolean cancellation) {

        this.cancellationPolicy = cancellation;
    }

    @OnClick(value = {

    })
    protected void onClick(View view) {

        onClickButterKnife(view);
    }

    /**
     * EventBus delivers this on the main thread while the fragment is registered, from onCreate to
     * onDetach. Only the name HIDE_DATE_PICKER is handled, matched without regard to case.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getName().equalsIgnoreCase("HIDE_DATE_PICKER")) {
            cardPersonalDetails.hideDatePicker();
        }
    }

    /**
     * Stores marginTop in the arguments so it survives recreation. currentView starts at the first
     * card here and is set again from Animations in initAnimations.
     */
    public static SendFaxFragment newInstance(int marginTop) {

        SendFaxFragment fragment = new SendFaxFragment();

        Bundle args = new Bundle();
        args.putInt(KEY_ARG, marginTop);
        fragment.setArguments(args);
        fragment.currentView = ViewsEnum.SelectCompany_VIEW;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        networkManager = NetworkManager.getInstance();
        // Clearing the singleton here means a new fragment does not start with data left by an
        // earlier one.
        networkManager.clearNetworkManager();

        // Throws if the fragment was created without arguments.
        marginTop = getArguments().getInt(KEY_ARG);

        EventBus.getDefault().register(this);

        // The cards exist only if this branch runs. Every later callback uses them without null
        // checks.
        if (!cancellationPolicy) {
            // Each card gets this fragment as its listener together with the host activity.
            // getActivity is non-null here because onAttach has already run.
            cardSelectCompany = new CardSelectCompany(this, (AppCompatActivity) getActivity());
            cardInsuranceDetails = new CardInsuranceDetails(this, (AppCompatActivity) getActivity());
            cardPersonalDetails = new CardPersonalDetails(this, (AppCompatActivity) getActivity());
            cardContactDetails = new CardContactDetails(this, (AppCompatActivity) getActivity());
            cardAddInformation = new CardAddInformation(this, (AppCompatActivity) getActivity());
            cardConfirmationForm = new CardConfirmationForm(this, (AppCompatActivity) getActivity());
            cardSendingDocument = new CardSendingDocument(this, (AppCompatActivity) getActivity());

            cardSendingDocument.changeLogo();
        }
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        // Stops at attach time on any host that cannot receive the fragment's callbacks.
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
        return inflater.inflate(R.layout.fragment_send_fax, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // Binding must come before the cards, initAnimations and initTouchListener read the bound
        // fields.
        ButterKnife.bind(this, view);

        // Creates shared document details only when none exist, so details already held by
        // NetworkManager are reused.
        if (NetworkManager.getInstance().getDocumentDetails() == null) {

            NetworkManager.getInstance().createDocumentDetails();
        }

        // Each card receives the root view so it can find its own widgets. This runs after
        // binding.
        cardSelectCompany.onViewCreated(view, savedInstanceState);
        cardInsuranceDetails.onViewCreated(view, savedInstanceState);
        cardPersonalDetails.onViewCreated(view, savedInstanceState);
        cardContactDetails.onViewCreated(view, savedInstanceState);
        cardAddInformation.onViewCreated(view, savedInstanceState);
        cardConfirmationForm.onViewCreated(view, savedInstanceState);
        cardSendingDocument.onViewCreated(view, savedInstanceState);

        final float density = getResources().getDisplayMetrics().density;
        final int MIN_FLING_VELOCITY = 200;
        // With density 2.0 the threshold is 200 * 2.0 = 400 pixels. The int cast truncates, so
        // density 1.33 gives 266.
        mMinimumVelocity = (int) (MIN_FLING_VELOCITY * density);

        webService = WebService.retrofit.create(WebService.class);

        // initAnimations needs the bound card views and sets currentView, and initTouchListener
        // needs the bound scroll views.
        initAnimations();
        initTouchListener();
    }

    /**
     * Casts the host to HomeActivity, so this call works only inside that activity.
     */
    public void hideInput() {

        ((HomeActivity) getActivity()).hideInput(null);
    }

    /**
     * Returns true when the fragment handled the press by going back one card, and false to let
     * the host handle it. The first and last cards return false. The sending card returns false
     * only when canBack() allows it; otherwise the press is consumed without any move.
     */
    public boolean onBackPressed() {
        boolean result = true;

        switch (currentView) {
            case SelectCompany_VIEW:
                result = false;
                break;
            case InsuranceDetails_VIEW:
                previousAnim();
                break;
            case PersonalDetails_VIEW:
                previousAnim();
                break;
            case ContactDetails_VIEW:
                previousAnim();
                break;
            case AddInformation_VIEW:
                previousAnim();
                break;
            case VerifySms_VIEW:
                previousAnim();
                break;
            case DocumentSend_VIEW:
                if (cardSendingDocument.canBack())
                    result = false;
                break;
            case Congratulations_VIEW:
                result = false;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * The list order fixes the card indices 0 to 6 used by Animations.currentCard,
     * ViewsEnum.fromInteger and animationNextEnd, so reordering it shifts all three. currentView
     * is then synced to whichever card Animations starts on.
     */
    protected void initAnimations() {

        final ArrayList<View> mItems = new ArrayList<>();
        mItems.add(viewSelectCompany);
        mItems.add(viewInsuranceDetails);
        mItems.add(viewPersonalDetails);
        mItems.add(viewContactDetails);
        mItems.add(viewAddInformation);
        mItems.add(viewVerifySms);
        mItems.add(viewSendDocument);
        animations = new Animations(getContext(), mItems);
        animations.setAnimationCallback(this);
        currentView = ViewsEnum.fromInteger(animations.currentCard);
    }

    /**
     * Only the five scroll views are wired here, so the company card and the sending card have no
     * swipe navigation.
     */
    private void initTouchListener() {
        scrollViewInsuranceDetails.setOnTouchListener(this);
        scrollViewPersonalDetails.setOnTouchListener(this);
        scrollViewContactDetails.setOnTouchListener(this);
        scrollViewAddInformation.setOnTouchListener(this);
        scrollViewVerifySms.setOnTouchListener(this);
    }

    /**
     * Replaces the company card's layout params with match-parent params that have side and bottom
     * margins of nav_header_vertical_spacing and no top margin.
     */
    private void hideToolBar() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        final int margin = getResources().getDimensionPixelOffset(R.dimen.nav_header_vertical_spacing);
        layoutParams.setMargins(margin, 0, margin, margin);
        viewSelectCompany.setLayoutParams(layoutParams);
    }

    /**
     * Hides the keyboard before moving, then reads the card index back so currentView stays in
     * step with Animations.
     */
    protected void nextAnim() {
        hideInput();
        animations.nextAnim();
        currentView = ViewsEnum.fromInteger(animations.currentCard);
    }

    /**
     * Mirror of nextAnim for the backward direction, with the same keyboard hiding and currentView
     * resync.
     */
    protected void previousAnim() {
        hideInput();
        animations.previousAnim();
        currentView = ViewsEnum.fromInteger(animations.currentCard);
    }

    protected boolean isAnimation() {

        return animations.isAnimation();
    }

    /**
     * Jumps straight to card 0 and clears the contents of all seven cards, so the form starts
     * again from the beginning.
     */
    public void firstCard() {
        animations.backToTheCard(0);
        currentView = ViewsEnum.SelectCompany_VIEW;
        cardSelectCompany.clearCard(getContext());
        cardInsuranceDetails.clearCard(getContext());
        cardPersonalDetails.clearCard(getContext());
        cardContactDetails.clearCard(getContext());
        cardAddInformation.clearCard(getContext());
        cardConfirmationForm.clearCard(getContext());
        cardSendingDocument.clearCard(getContext());
    }

    /**
     * All drag state is reset when the finger lifts, so the next gesture starts with no baseline
     * or anchor.
     */
    protected void isAnim(View v, MotionEvent event) {


        if (MotionEvent.ACTION_UP == event.getAction()) {
            isDrag = false;
            down = false;
            up = false;
            firstTouch = true;
            yMove = 0;
            y = 0;
        }
        // While a card transition is running, down and move events are ignored, so a swipe cannot
        // start a second move part-way through the animation.
        if (!isAnimation()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                isDrag = true;
            } else if (MotionEvent.ACTION_MOVE == event.getAction() && isDrag) {
                eventMove(v, event);
            }
        }
    }

    /**
     * Maps the touched view to the container whose scroll position drives swiping. Form fields are
     * taken to sit three parents below their scroll view, and scroll views pass themselves.
     * Returning false leaves the event to the view's normal handling, so scrolling and text input
     * still work.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.policy_number:
            case R.id.spinner_insurance_details:
            case R.id.spinner_type_insurance_details:
                isAnim((View) v.getParent().getParent().getParent(), event);
                break;
            case R.id.first_name:
            case R.id.last_name:
            case R.id.number_of_insured:
            case R.id.passport:
                isAnim((View) v.getParent().getParent().getParent(), event);
                break;
            case R.id.phone_number:
            case R.id.email:
                isAnim((View) v.getParent().getParent().getParent(), event);
                break;
            case R.id.street:
            case R.id.house_number:
            case R.id.zip_code:
                isAnim((View) v.getParent().getParent().getParent(), event);
                break;
            case R.id.scroll_insurance_details:
            case R.id.scroll_personal_details:
            case R.id.scroll_contact_details:
            case R.id.scroll_add_information:
            case R.id.scroll_verify_sms:
                isAnim(v, event);
                break;
            case R.id.spinner_cancelation_reason:
                Log.d("cancelation", "cancelation reason");
                break;
            case R.id.spinner_payment_type:
                Log.d("paymentType", "payment type touched");
                break;

            default:
                break;
        }
        return false;
    }


    /**
     * A click goes through getSwitch as a forward action with no drag tracking.
     */
    private void onClickButterKnife(View view) {
        getSwitch(view, false);
    }

    /**
     * The first move of a gesture only records yMove. Each later move compares its Y with the
     * previous one: when Y decreases (the finger moves up), dragDown is true and the content is
     * being pulled toward its end.
     */
    private void eventMove(View v, MotionEvent event) {
        if (firstTouch) {
            yMove = (int) event.getY();
            firstTouch = false;

        } else {
            boolean dragDown;
            if ((yMove - (int) event.getY()) > 0)
                dragDown = true;
            else
                dragDown = false;


            // Updated on every move, so the direction reflects only the latest step.
            yMove = (int) event.getY();

            // Both casts are tried in turn, and the one that does not match v's type is skipped.
            // When v is a ScrollView, the second lookup sets child.
            if (dragDown) {
                try {
                    // A container with no children has no content bottom to measure, so the move
                    // is ignored.
                    if ((((RelativeLayout) v).getChildCount()) == 0)
                        return;
                } catch (ClassCastException e) {

                }
                try {
                    if ((((ScrollView) v).getChildCount()) == 0)
                        return;
                } catch (ClassCastException e) {

                }

                View child = null;
                try {
                    child = ((RelativeLayout) v).getChildAt(0);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
                try {
                    child = ((ScrollView) v).getChildAt(0);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }


                if (child != null) {

                    int bot = child.getBottom();
                    int hs = v.getHeight();
                    int ys = v.getScrollY();
                    // diff is how far the content extends below the visible area. With a child
                    // bottom of 1500, a height of 1000 and a scroll of 500, diff is 0, so the end
                    // has been reached and further upward drags count.
                    int diff = (bot - (hs + ys));
                    if (diff <= 0) {
                        // Anchors y at the first move that reaches the end, so the distance is
                        // measured from there and not from the start of the gesture.
                        if (up == false) {
                            this.y = (int) event.getY();
                            this.up = true;
                            this.down = false;
                        }

                        // With a 400-pixel threshold, an anchor at Y 900 and a finger at Y 450
                        // give 450 > 400, so the state is reset and the card is validated. The
                        // reset stops one gesture from firing twice.
                        if (y - (int) event.getY() > mMinimumVelocity) {
                            isDrag = false;
                            firstTouch = true;
                            yMove = 0;
                            y = 0;
                            getSwitch(v, false);
                        }
                    }
                }
            } else {
                // The finger moves downward: at the top of the card, past the threshold, it goes
                // back one card.
                int ys = v.getScrollY();
                // Only at scroll position 0 can a downward drag go back. The anchoring works as in
                // the upward case.
                if (ys == 0) {
                    if (this.down == false) {
                        this.y = (int) event.getY();
                        this.down = true;
                        this.up = false;
                    }

                    // For example, an anchor at 300 and a finger at 750 give 450, which is past a
                    // 400-pixel threshold.
                    if ((int) event.getY() - y > mMinimumVelocity) {
                        isDrag = false;
                        firstTouch = true;
                        yMove = 0;
                        y = 0;
                        getSwitch(v, true);
                    }
                }
            }
        }
    }

    /**
     * With back true, any of the five scroll views steps to the previous card. With back false,
     * validCard is called on the insurance, personal or contact card, and the add-information and
     * verify cards do nothing. Any other id is ignored.
     */
    protected void getSwitch(View view, Boolean back) {
        switch (view.getId()) {
            case R.id.scroll_insurance_details:
                if (back) {
                    previousAnim();
                } else {
                    cardInsuranceDetails.validCard(view.getContext());
                }
                break;
            case R.id.scroll_personal_details:
                if (back) {
                    previousAnim();
                } else {
                    cardPersonalDetails.validCard(view.getContext());
                }
                break;
            case R.id.scroll_contact_details:
                if (back) {
                    previousAnim();
                } else {
                    cardContactDetails.validCard(view.getContext());
                }
                break;
            case R.id.scroll_add_information:
                if (back) {
                    previousAnim();
                }

                break;
            case R.id.scroll_verify_sms:
                if (back) {
                    previousAnim();
                }
                break;
        }
    }

    /**
     * Applies the same full-size params and margins to the company card as hideToolBar.
     */
    @Override
    public void showToolbar() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        final int margin = getResources().getDimensionPixelOffset(R.dimen.nav_header_vertical_spacing);
        layoutParams.setMargins(margin, 0, margin, margin);
        viewSelectCompany.setLayoutParams(layoutParams);
    }

    /**
     * The last known card, kept in step with Animations after each move. Only onBackPressed reads
     * it.
     */
    private ViewsEnum currentView;

    /**
     * The constants are in card order, so fromInteger(i) gives values()[i] for i from 0 to 7, and
     * any other index yields null.
     */
    private enum ViewsEnum {
        SelectCompany_VIEW,
        InsuranceDetails_VIEW,
        PersonalDetails_VIEW,
        ContactDetails_VIEW,
        AddInformation_VIEW,
        VerifySms_VIEW,
        DocumentSend_VIEW,
        Congratulations_VIEW;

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
                    ve = AddInformation_VIEW;
                    break;
                case 5:
                    ve = VerifySms_VIEW;
                    break;
                case 6:
                    ve = DocumentSend_VIEW;
                    break;
                case 7:
                    ve = Congratulations_VIEW;
                    break;

                default:
                    ve = null;
                    break;
            }
            return ve;
        }

        public static boolean isEqual(ViewsEnum first, ViewsEnum second) {
            // Compares by ordinal, which for two constants of this enum gives the same result as
            // comparing identity.
            return first.ordinal() == second.ordinal();
        }

    }


    /**
     * Uses the same 0-to-7 index mapping as ViewsEnum but with different step names. Out-of-range
     * indices yield null.
     */
    private enum AgentViewsEnum {
        SelectCompany_VIEW,
        PrivateInsurance_VIEW,
        PersonalInformation_VIEW,
        ContactDetails_VIEW,
        AddInformation_VIEW,
        VerifyFax_VIEW,
        DocumentSend_VIEW,
        Congratulations_VIEW;

        public static AgentViewsEnum fromInteger(int x) {
            AgentViewsEnum ave;
            switch (x) {
                case 0:
                    ave = SelectCompany_VIEW;
                    break;
                case 1:
                    ave = PrivateInsurance_VIEW;
                    break;
                case 2:
                    ave = PersonalInformation_VIEW;
                    break;
                case 3:
                    ave = ContactDetails_VIEW;
                    break;
                case 4:
                    ave = AddInformation_VIEW;
                    break;
                case 5:
                    ave = VerifyFax_VIEW;
                    break;
                case 6:
                    ave = DocumentSend_VIEW;
                    break;
                case 7:
                    ave = Congratulations_VIEW;
                    break;
                default:
                    ave = null;
                    break;
            }
            return ave;
        }

        public static boolean isEqual(ViewsEnum first, ViewsEnum second) {
            return first.ordinal() == second.ordinal();
        }

    }

    @Override
    public void animationNextEnd(int currentCard) {
        switch (currentCard) {
            case 1:
                cardInsuranceDetails.loadDepartments(getContext());
                break;
            case 4:
                cardAddInformation.loadCancelationReason(getContext());
                break;
            case 5:
                cardConfirmationForm.loadDocumentLinks(getContext());
                break;
            case 6:
                cardSendingDocument.postSignature(getContext());
                break;

        }
    }

    @Override
    public void animationPreviousEnd(int currentCard) {
        switch (currentCard) {
            default:
                return;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        cardSelectCompany.onRequestPermissionsResult(requestCode, permissions, grantResults);
        cardInsuranceDetails.onRequestPermissionsResult(requestCode, permissions, grantResults);
        cardPersonalDetails.onRequestPermissionsResult(requestCode, permissions, grantResults);
        cardContactDetails.onRequestPermissionsResult(requestCode, permissions, grantResults);
        cardAddInformation.onRequestPermissionsResult(requestCode, permissions, grantResults);
        cardConfirmationForm.onRequestPermissionsResult(requestCode, permissions, grantResults);
        cardSendingDocument.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        cardSelectCompany.onActivityResult(requestCode, resultCode, data);
        cardInsuranceDetails.onActivityResult(requestCode, resultCode, data);
        cardPersonalDetails.onActivityResult(requestCode, resultCode, data);
        cardContactDetails.onActivityResult(requestCode, resultCode, data);
        cardAddInformation.onActivityResult(requestCode, resultCode, data);
        cardConfirmationForm.onActivityResult(requestCode, resultCode, data);
        cardSendingDocument.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        cardSelectCompany.onSaveInstanceState(outState);
        cardInsuranceDetails.onSaveInstanceState(outState);
        cardPersonalDetails.onSaveInstanceState(outState);
        cardContactDetails.onSaveInstanceState(outState);
        cardAddInformation.onSaveInstanceState(outState);
        cardConfirmationForm.onSaveInstanceState(outState);
        cardSendingDocument.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {

        cardSelectCompany.onResume();
        cardInsuranceDetails.onResume();
        cardPersonalDetails.onResume();
        cardContactDetails.onResume();
        cardAddInformation.onResume();
        cardConfirmationForm.onResume();
        cardSendingDocument.onResume();

        if (mReceiver == null) {
            mReceiver = new NetworkStateReceiver();
            mReceiver.setmListener(this);
        }
        getActivity().registerReceiver(mReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));

        super.onResume();
    }

    @Override
    public void onPause() {
        cardSelectCompany.onPause();
        cardInsuranceDetails.onPause();
        cardPersonalDetails.onPause();
        cardContactDetails.onPause();
        cardAddInformation.onPause();
        cardConfirmationForm.onPause();
        cardSendingDocument.onPause();
        getActivity().unregisterReceiver(mReceiver);
        super.onPause();
    }

    @Override
    public void onDetach() {
        cardSelectCompany.onDetach();
        cardInsuranceDetails.onDetach();
        cardPersonalDetails.onDetach();
        cardContactDetails.onDetach();
        cardAddInformation.onDetach();
        cardConfirmationForm.onDetach();
        cardSendingDocument.onDetach();
        EventBus.getDefault().unregister(this);
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroy() {

        cardSelectCompany.onDestroy();
        cardInsuranceDetails.onDestroy();
        cardPersonalDetails.onDestroy();
        cardContactDetails.onDestroy();
        cardAddInformation.onDestroy();
        cardConfirmationForm.onDestroy();
        cardSendingDocument.onDestroy();
        animations = null;
        if (mListener != null) {
            mListener.onDestroySendFaxFragment();
        }
        NetworkManager.getInstance().clearNetworkManager();
        Token.getInstance().clearToken();
        super.onDestroy();
    }

    @Override
    public void connectedInternet() {

    }

    @Override
    public void disconnectedInternet() {

    }

    /**
     * Reports the flag that a card sets through the isSendingFax callback.
     */
    public boolean isSendingDocument() {
        return isSendingFax;
    }

    public void setSendingFax(boolean sendingFax) {
        isSendingFax = sendingFax;
    }

    @Override
    public boolean isCompanySelected() {
        return isCompanySelected;
    }

    public void setCompanySelected(boolean companySelected) {
        isCompanySelected = companySelected;
    }

    @Override
    public void nextCardInsuranceDetails() {
        hideToolBar();
        nextAnim();
    }

    @Override
    public void callIsCanceled() {

    }

    @Override
    public void companySelected(boolean isSelected) {
        setCompanySelected(isSelected);
    }

    @Override
    public void nextCardPersonalDetails() {
        nextAnim();
    }

    @Override
    public void OnTouch(View v, MotionEvent event) {
        onTouch(v, event);
    }

    @Override
    public void nextCardContactDetails() {
        nextAnim();
    }

    @Override
    public void nextCardAddInformation() {
        nextAnim();
    }

    @Override
    public void nextCardPreviewApprove() {
        nextAnim();
    }

    @Override
    public void nextCardSendingDocument() {
        nextAnim();
    }

    @Override
    public void EndCard() {

    }

    @Override
    public void previousAnimation() {
        previousAnim();
    }

    @Override
    public void isSendingFax(boolean sending) {
        setSendingFax(sending);
    }

    @Override
    public void redirectUser() {
        if (mListener != null)
            mListener.redirectUser();
    }

    @Override
    public void closeCard() {
        EventBus.getDefault().post(new MessageEvent("RECREATE_FRAGMENT_SEND_FAX"));
    }


}
