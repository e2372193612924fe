/*
 * Runs an agent sign-in screen made of a login card and a password recovery card, switched by an
 * Animations sequence. The cards report back through listener callbacks. A login request goes to
 * login, which makes sure a server token exists, authorizes, loads the user's data and then hands
 * the credentials to HomeActivity. A recovery request fetches a token and asks the server for a
 * reset, showing a confirmation dialog on success. Login failures are posted as a FAIL_LOGIN event
 * on the default EventBus, one progress dialog covers the network calls, and touch handlers track
 * vertical drags on the recovery ScrollView.
 */
package com.ixleto.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixleto.R;
import com.ixleto.activity.HomeActivity;
import com.ixleto.manager.Token;
import com.ixleto.model.ChangesNetworkStatus;
import com.ixleto.model.EmptyResponse;
import com.ixleto.model.MessageEvent;
import com.ixleto.model.RememberToken;
import com.ixleto.model.TokenModel;
import com.ixleto.model.UserDataSingleton;
import com.ixleto.model.UserDataSingletonNetworkCallback;
import com.ixleto.model.WebService;
import com.ixleto.model.cards.CardLogin;
import com.ixleto.model.cards.CardLoginListener;
import com.ixleto.model.cards.CardPasswordRecovery;
import com.ixleto.model.cards.CardPasswordRecoveryListener;
import com.ixleto.utils.Animations;
import com.ixleto.utils.Util;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginForAgentsFragment extends Fragment implements CardLoginListener, View.OnTouchListener, Animations.AnimationCallback, ChangesNetworkStatus, CardPasswordRecoveryListener {
    /**
     * Follows the Animations index after each step; onBackPressed decides from it.
     */
    private ViewsEnum mCurrentView;
    private CardLogin loginCard;
    @Bind(R.id.card_login)
    View loginCardView;
    private CardPasswordRecovery passwordRecoveryCard;
    @Bind(R.id.card_password_recovery)
    View passwordRecoveryCardView;
    private Animations animations;
    private WebService webService;
    /**
     * One dialog reused for every request, created in onViewCreated.
     */
    private ProgressDialog pd;
    private int mMinimumVelocity;
    /**
     * Drag-tracking state shared by isAnim and eventMove: firstTouch marks the first move of a
     * drag, yMove holds the last y seen, y is the anchor where an edge pull began, and up/down
     * record which edge that anchor belongs to.
     */
    protected boolean firstTouch = true;
    private int y;
    protected boolean isDrag;
    private int yMove;
    private boolean up = false;
    private boolean down = false;

    @Bind(R.id.scroll_password_recovery)
    ScrollView scrollPasswordRecoveryCard;

    public static LoginForAgentsFragment newInstance() {
        return new LoginForAgentsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cards are created here, before onViewCreated hands them the view; the host must be a
        // HomeActivity because of the cast.
        loginCard = new CardLogin(this, (AppCompatActivity) getActivity());
        loginCard.setActivity((HomeActivity) getActivity());
        passwordRecoveryCard = new CardPasswordRecovery(this, (AppCompatActivity) getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login_for_agents, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        loginCard.onViewCreated(view, savedInstanceState);
        passwordRecoveryCard.onViewCreated(view, savedInstanceState);

        mCurrentView = ViewsEnum.Login_VIEW;
        final float density = getResources().getDisplayMetrics().density;
        final int MIN_FLING_VELOCITY = 200;
        // 200 dp in pixels, e.g. 400 at density 2.0; eventMove compares it against a pull distance
        // in pixels.
        mMinimumVelocity = (int) (MIN_FLING_VELOCITY * density);
        // Bound before initAnimations and initTouchListener, which both read the bound views.
        ButterKnife.bind(this, view);
        webService = WebService.retrofit.create(WebService.class);
        initProgressDialog(view.getContext());
        initAnimations();
        initTouchListener();
    }

    private void initTouchListener() {
        scrollPasswordRecoveryCard.setOnTouchListener(this);
    }

    private void initProgressDialog(Context context) {
        pd = new ProgressDialog(context);
        pd.setMessage(context.getString(R.string.please_wait));
        // Neither Back nor an outside tap closes it, so it stays up until a request path dismisses
        // it.
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
    }

    protected void showProgressDialog() {
        // Both helpers check isShowing, so an extra show or dismiss from overlapping callbacks
        // does nothing.
        if (!pd.isShowing()) {
            pd.show();
        }
    }

    protected void dismissProgressDialog() {
        if (pd.isShowing()) {
            pd.dismiss();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    protected void nextAnim() {
        animations.nextAnim();
        // The position comes from Animations' index, which matches the order set in
        // initAnimations.
        mCurrentView = ViewsEnum.fromInteger(animations.currentCard);
    }

    protected void previousAnim() {
        animations.previousAnim();
        mCurrentView = ViewsEnum.fromInteger(animations.currentCard);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void login(final String email, final String password) {
        // The dialog is shown before either branch. Every outcome of the requests below dismisses
        // it, and every failure posts FAIL_LOGIN.
        showProgressDialog();
        final String token = Token.getInstance().getToken();
        // A token cached in the Token singleton is reused; without one, a token is fetched first
        // and stored before authorizing.
        if (token != null) {
            Call<EmptyResponse> login = webService.authorizeUser(token, email, password);
            login.enqueue(new Callback<EmptyResponse>() {
                @Override
                public void onResponse(Call<EmptyResponse> call, Response<EmptyResponse> response) {
                    dismissProgressDialog();
                    // A non-2xx reply counts as a failed login; the user data is requested only
                    // after authorization succeeds.
                    if (!response.isSuccessful()) {
                        EventBus.getDefault().post(new MessageEvent("FAIL_LOGIN"));
                        return;
                    }
                    UserDataSingleton.getInstance().getUserDataFromNetwork(new UserDataSingletonNetworkCallback() {
                        @Override
                        public void callBackSuccess() {
                            // Null once the user has left the screen.
                            HomeActivity activity = (HomeActivity) getActivity();
                            if (activity != null)
                                activity.onLoginForAgent(email, password);
                        }

                        @Override
                        public void callBackFail() {
                            EventBus.getDefault().post(new MessageEvent("FAIL_LOGIN"));
                        }
                    });

                }

                @Override
                public void onFailure(Call<EmptyResponse> call, Throwable t) {
                    EventBus.getDefault().post(new MessageEvent("FAIL_LOGIN"));
                    dismissProgressDialog();
                }
            });
        } else {
            // A fresh service instance is created for this branch before the token is requested.
            webService = WebService.retrofit.create(WebService.class);
            if (token == null) {
                Call<TokenModel> callToken = webService.getToken();
                callToken.enqueue(new Callback<TokenModel>() {
                    @Override
                    public void onResponse(Call<TokenModel> call, Response<TokenModel> response) {
                        TokenModel tokenModel = response.body();
                        if (response.isSuccessful()) {
                            // Storing the token first lets later logins take the cached branch
                            // above.
                            Token.getInstance().setToken(tokenModel.getResponse());
                            Call<EmptyResponse> login = webService.authorizeUser(Token.getInstance().getToken(), email, password);
                            login.enqueue(new Callback<EmptyResponse>() {
                                @Override
                                public void onResponse(Call<EmptyResponse> call, Response<EmptyResponse> response) {
                                    dismissProgressDialog();
                                    if (response.isSuccessful()) {
                                        UserDataSingleton.getInstance().getUserDataFromNetwork(new UserDataSingletonNetworkCallback() {
                                            @Override
                                            public void callBackSuccess() {
                                                HomeActivity activity = (HomeActivity) getActivity();
                                                if (activity != null)
                                                    activity.onLoginForAgent(email, password);
                                            }

                                            @Override
                                            public void callBackFail() {
                                                EventBus.getDefault().post(new MessageEvent("FAIL_LOGIN"));
                                                dismissProgressDialog();
                                            }
                                        });

                                    } else {
                                        EventBus.getDefault().post(new MessageEvent("FAIL_LOGIN"));
                                    }
                                }

                                @Override
                                public void onFailure(Call<EmptyResponse> call, Throwable t) {
                                    EventBus.getDefault().post(new MessageEvent("FAIL_LOGIN"));
                                    dismissProgressDialog();
                                }
                            });
                        } else {
                            EventBus.getDefault().post(new MessageEvent("FAIL_LOGIN"));
                            dismissProgressDialog();
                        }
                    }

                    @Override
                    public void onFailure(Call<TokenModel> call, Throwable t) {
                        EventBus.getDefault().post(new MessageEvent("FAIL_LOGIN"));
                        dismissProgressDialog();
                    }
                });
            }
        }
    }

    /**
     * Delegates to Animations; isAnim uses it to ignore gestures during a transition.
     */
    protected boolean isAnimation() {
        return animations.isAnimation();
    }


    /**
     * Jumps straight back to the login card (index 0) and clears the contents of both cards.
     */
    public void firstCard() {
        animations.backToTheCard(0);
        loginCard.clearCard(getContext());
        passwordRecoveryCard.clearCard(getContext());
    }

    protected void isAnim(View v, MotionEvent event) {
        // Finger lifted: all drag state is reset so the next gesture starts fresh, even while a
        // transition is running.
        if (MotionEvent.ACTION_UP == event.getAction()) {
            isDrag = false;
            down = false;
            up = false;
            firstTouch = true;
            yMove = 0;
            y = 0;
        }
        // While no transition runs, DOWN arms a drag and only armed MOVE events are tracked.
        if (!isAnimation()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                isDrag = true;
            } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
                if (isDrag)
                    eventMove(v, event);
            }
        }
    }

    private void eventMove(View v, MotionEvent event) {
        // The first move only records a reference y; direction is judged from the second move on.
        if (firstTouch) {
            yMove = (int) event.getY();
            firstTouch = false;
        } else {
            boolean dragDown;
            // A smaller y than last time means the finger moved up, e.g. 500 then 480 gives 20 >
            // 0.
            if ((yMove - (int) event.getY()) > 0) {
                dragDown = true;
            } else {
                dragDown = false;
            }
            yMove = (int) event.getY();
            if (dragDown) {
                ScrollView scroll = (ScrollView) v;
                View child = scroll.getChildAt(0);
                int bot = child.getBottom();
                int hs = v.getHeight();
                int ys = v.getScrollY();
                // Space left below the viewport: e.g. child bottom 1500, height 1000 and scrollY
                // 500 give 0, so the content is scrolled to its end.
                int diff = bot - (hs + ys);
                if (diff <= 0) {
                    // The anchor is set once per edge; up/down flip so that a change of direction
                    // re-anchors at the other edge.
                    if (!up) {
                        y = (int) event.getY();
                        up = true;
                        down = false;
                    }
                    // The pull must pass the threshold beyond the anchor, e.g. anchor 900 and
                    // finger at 480 give 420 > 400 at density 2.0; then the state resets and
                    // getSwitch gets back=false.
                    if ((y - (int) event.getY()) > mMinimumVelocity) {
                        isDrag = false;
                        firstTouch = true;
                        yMove = 0;
                        y = 0;
                        getSwitch(v, false);
                    }
                }
            } else {
                int ys = v.getScrollY();
                // Mirror case at the top of the scroll: a downward pull past the threshold calls
                // getSwitch with back=true.
                if (ys == 0) {

                    if (!down) {
                        y = (int) event.getY();
                        down = true;
                        up = false;
                    }
                    if (((int) event.getY() - y) > mMinimumVelocity) {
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
     * Receives the edge-pull result from eventMove: back is true for a pull down at the top and
     * false for a pull up at the bottom. It takes no action here.
     */
    protected void getSwitch(View view, Boolean back) {
    }

    protected void initAnimations() {
        // List order fixes the indexes: login card 0 and recovery card 1, as ViewsEnum.fromInteger
        // expects.
        ArrayList<View> mItems = new ArrayList<>();
        mItems.add(loginCardView);
        mItems.add(passwordRecoveryCardView);
        animations = new Animations(getContext(), mItems);
        animations.setAnimationCallback(this);
    }

    /**
     * Back is handled only on the recovery card, by sliding back to login; on the login card false
     * lets the caller deal with it.
     */
    public boolean onBackPressed() {
        boolean isHandled = false;
        switch (mCurrentView) {
            case ForgotPassword_VIEW:
                previousAnim();
                isHandled = true;
                break;
        }
        return isHandled;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The login card unregisters from the event bus here.
     */
    @Override
    public void onDestroy() {
        loginCard.onDestroy();
        super.onDestroy();
    }

    /**
     * Returning false leaves each touch for the ScrollView's own scrolling.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void OnTouch(View v, MotionEvent event) {

    }

    /**
     * CardLoginListener callback; starts the network login.
     */
    @Override
    public void onLoginForAgent(String email, String password) {
        login(email, password);
    }

    /**
     * Slides from the login card to the recovery card.
     */
    @Override
    public void forgotPassword() {
        nextAnim();
    }

    /**
     * Always fetches a new token and stores it before the recovery request. An unsuccessful reply
     * shows an error dialog and a successful one shows the confirmation dialog. No progress dialog
     * is shown here, and the dismiss calls do nothing when it is not showing.
     */
    private void recoverPass(final String email) {
        Call<TokenModel> callToken = webService.getToken();
        callToken.enqueue(new Callback<TokenModel>() {
            @Override
            public void onResponse(Call<TokenModel> call, Response<TokenModel> response) {
                TokenModel tokenModel = response.body();
                if (response.isSuccessful()) {
                    Token.getInstance().setToken(tokenModel.getResponse());
                    Call<RememberToken> recovery = webService.passwordRecovery(Token.getInstance().getToken(), email);
                    recovery.enqueue(new Callback<RememberToken>() {
                        @Override
                        public void onResponse(Call<RememberToken> call, Response<RememberToken> response) {
                            dismissProgressDialog();
                            if (response.isSuccessful()) {
                                showDialog();
                            } else {
                                Util.showDialogError(getActivity(), getString(R.string.underfined_user_error));
                            }
                        }

                        @Override
                        public void onFailure(Call<RememberToken> call, Throwable t) {
                            dismissProgressDialog();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<TokenModel> call, Throwable t) {
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void passRecovery(String email) {
        recoverPass(email);
    }

    /**
     * Slides back from the recovery card to the login card.
     */
    @Override
    public void showLogin() {
        previousAnim();
    }

    /**
     * Same callback shape as HomeActivity.onLoginForAgent, which login calls once the user data
     * has loaded.
     */
    public interface OnFragmentInteractionListener {
        void onLoginForAgent(String email, String password);
    }

    /**
     * The network-status, toolbar and animation-end callbacks take no action on this screen.
     */
    @Override
    public void connectedInternet() {

    }

    @Override
    public void disconnectedInternet() {

    }

    @Override
    public void showToolbar() {

    }

    @Override
    public void animationNextEnd(int currentCard) {

    }

    @Override
    public void animationPreviousEnd(int currentCard) {
        switch (currentCard) {

        }
    }

    private enum ViewsEnum {
        Login_VIEW,
        ForgotPassword_VIEW;

        /**
         * 0 maps to login, 1 to recovery, anything else to null.
         */
        public static ViewsEnum fromInteger(int x) {
            ViewsEnum ve;
            switch (x) {
                case 0:
                    ve = Login_VIEW;
                    break;
                case 1:
                    ve = ForgotPassword_VIEW;
                    break;
                default:
                    ve = null;
            }
            return ve;
        }

        public static boolean isEqual(ViewsEnum first, ViewsEnum second) {
            return (first.ordinal() == second.ordinal());
        }
    }


    /**
     * A modal confirmation: Back and outside taps are disabled, so only the cancel image closes
     * it. The transparent window background lets the layout's own shape show.
     */
    private void showDialog() {
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_password_recovery);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        ImageView cancel = (ImageView) dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }
}
