/*
 * Runs a three-step agent flow: price details, then personal information, then document sending,
 * each step a card bound to one view. The price card's showAgentPersonInformation hands its offer
 * to the personal-information card and advances. That card's showCardSendingDocument advances
 * again. numberOfScreen tracks the Animations position and lets onBackPressed step back only from
 * the middle card.
 */
package com.ixleto.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixleto.R;
import com.ixleto.activity.HomeAgentsActivity;
import com.ixleto.model.PriceOfferModel;
import com.ixleto.model.cards.CardAgentPersonInformation;
import com.ixleto.model.cards.CardAgentPersonInformationListener;
import com.ixleto.model.cards.CardDetailsPrice;
import com.ixleto.model.cards.CardDetailsPriceListener;
import com.ixleto.model.cards.CardSendingDocument;
import com.ixleto.model.cards.CardSendingDocumentListener;
import com.ixleto.utils.Animations;

import java.util.ArrayList;

public class FragmentAgentDetailPrice extends Fragment implements Animations.AnimationCallback, CardDetailsPriceListener, CardAgentPersonInformationListener,  CardSendingDocumentListener {

    /**
     * Index of the card shown: 0 is price details, 1 is personal information, 2 is sending
     * document; changed only through nextAnim and previousAnim.
     */
    private int numberOfScreen = 0;
    private CardSendingDocument cardSendingDocument;
    private CardAgentPersonInformation cardAgentPersonInformation;
    private CardDetailsPrice cardDetailsPrice;
    private Animations animations;


    @Bind(R.id.agent_detail_price)
    View viewCardDetailsPrice;
    @Bind(R.id.agent_personal_information)
    View viewCardAgentPersonInformation;
    @Bind(R.id.send_document)
    View viewSendDocument;


    public static FragmentAgentDetailPrice newInstance() {
        return new FragmentAgentDetailPrice();
    }
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.agent_details_prise_fragment, container, false);
        // All three cards require the host to be an AppCompatActivity.
        cardSendingDocument = new CardSendingDocument(this, (AppCompatActivity) getActivity());
        cardAgentPersonInformation = new CardAgentPersonInformation(this, (AppCompatActivity) getActivity());
        cardDetailsPrice = new CardDetailsPrice(this, (AppCompatActivity) getActivity());
        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must precede the cards' onViewCreated calls, which receive the bound fields.
        ButterKnife.bind(this, view);
        cardAgentPersonInformation.onViewCreated(viewCardAgentPersonInformation, savedInstanceState);
        cardDetailsPrice.onViewCreated(viewCardDetailsPrice, savedInstanceState);
        cardSendingDocument.onViewCreated(viewSendDocument, savedInstanceState);
        initAnimations();
    }

    protected void initAnimations() {
        // List order sets the step order that numberOfScreen counts.
        ArrayList<View> mItems = new ArrayList<>();
        mItems.add(viewCardDetailsPrice);
        mItems.add(viewCardAgentPersonInformation);
        mItems.add(viewSendDocument);
        animations = new Animations(getContext(), mItems);
        animations.setAnimationCallback(this);
    }

    protected void nextAnim(){
        // Counter and animation position must move together; both change only here and in
        // previousAnim.
        numberOfScreen++;
        animations.nextAnim();
    }



    protected void previousAnim(){
        animations.previousAnim();
        numberOfScreen--;
    }

    protected boolean isAnimation(){
        return animations.isAnimation();
    }


    /**
     * Hides the soft keyboard for whichever view has focus and clears that focus; does nothing
     * when detached from an activity or when no view is focused.
     */
    public void hideInput() {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                view.clearFocus();
            }
        }
    }

    @Override
    public void showCardSendingDocument() {
        nextAnim();
    }

    @Override
    public void previousAnimation() {

    }

    @Override
    public void isSendingFax(boolean statusSendingFax) {

    }

    @Override
    public void redirectUser() {

    }

    /**
     * Requires the host to be HomeAgentsActivity, whose showStart is called.
     */
    @Override
    public void closeCard() {
        ((HomeAgentsActivity) getActivity()).showStart();
    }

    /**
     * The offer is set before the card slides in, so the personal-information card already has it
     * when shown.
     */
    @Override
    public void showAgentPersonInformation(PriceOfferModel priceOffer) {
        cardAgentPersonInformation.setPriceOffer(priceOffer);
        nextAnim();

    }

    @Override
    public void showToolbar() {

    }

    @Override
    public void animationNextEnd(int statusCard) {

    }

    @Override
    public void animationPreviousEnd(int statusCard) {

    }

    /**
     * Returns true only when it stepped back itself. Example: on the personal-information card
     * numberOfScreen is 1, so this goes back to 0 and returns true; at 0 or 2 it returns false and
     * the caller handles back.
     */
    public boolean onBackPressed() {
        boolean back = false;
        if (numberOfScreen > 0 && numberOfScreen < 2 ) {
            previousAnim();
            back = true;
        }
        return back;
    }


}
