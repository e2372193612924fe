/*
 * Hosts a two-card flow for sending a document for signature. onCreateView builds the
 * CardSendingDocument and CardAgentSendSignature helpers and a Retrofit WebService. onViewCreated
 * then binds the views with ButterKnife, hands each card its container view and sets up Animations
 * over both cards. The cards report back through the listener interfaces: sendFax advances the
 * animation and closeCard returns the host activity to its start screen. Activity results are
 * passed on to both cards.
 */
package com.ixleto.fragment;

import android.content.Context;
import android.content.Intent;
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
import com.ixleto.model.WebService;
import com.ixleto.model.cards.CardAgentSendFaxListener;
import com.ixleto.model.cards.CardAgentSendSignature;
import com.ixleto.model.cards.CardSendingDocument;
import com.ixleto.model.cards.CardSendingDocumentListener;
import com.ixleto.utils.Animations;

import java.util.ArrayList;

public class SignatureSendFragment extends Fragment implements Animations.AnimationCallback, CardAgentSendFaxListener, CardSendingDocumentListener {

    @Bind(R.id.send_document) /*package*/ View viewSendDocument;
    @Bind(R.id.card_agent_send_signature) /*package*/ View viewCardAgentSendSignature;


    private CardAgentSendSignature cardAgentSendSignature;

    private Animations animations;
    private Context mContext;

    private WebService webService;
    private CardSendingDocument cardSendingDocument;

    public static final int REQUEST_ALL_PERMISSIONS = 101;
    public static final int REQUEST_FROM_GALLERY = 2000;
    public static final int REQUEST_ZOOM_IMAGE = 1999;
    public static final int REQUEST_FROM_CAMERA = 2001;
    public static final String DELETE = "delete";
    public static final String URI_PASSPORT_SCAN = "uri_passport_scan";


    public static SignatureSendFragment newInstance() {
        return new SignatureSendFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.agent_send_signature, container, false);
        // Both cards take this fragment as their listener and the host cast to AppCompatActivity;
        // a host of any other type throws ClassCastException here.
        cardSendingDocument = new CardSendingDocument(this, (AppCompatActivity) getActivity());
        cardAgentSendSignature = new CardAgentSendSignature(this, (AppCompatActivity) getActivity());
        webService = WebService.retrofit.create(WebService.class);

        mContext = view.getContext();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // Must run after ButterKnife.bind, since the two container fields are null until binding
        // fills them.
        cardSendingDocument.onViewCreated(viewSendDocument, savedInstanceState);
        cardAgentSendSignature.onViewCreated(viewCardAgentSendSignature, savedInstanceState);
        initAnimations();

    }

    protected void initAnimations() {
        // The list order is the order passed to Animations: the signature card goes in before the
        // send-document view.
        ArrayList<View> mItems = new ArrayList<View>();
        mItems.add(viewCardAgentSendSignature);
        mItems.add(viewSendDocument);


        animations = new Animations(getContext(), mItems);
        animations.setAnimationCallback(this);
    }


    protected boolean isAnimation() {

        // Throws NullPointerException if called before onViewCreated has run initAnimations.
        return animations.isAnimation();
    }


    @Override
    public void OnTouch(View v, MotionEvent event) {

    }

    @Override
    public void previousAnimation() {

    }

    @Override
    public void animationNextEnd(int currentCard) {
    }

    @Override
    public void animationPreviousEnd(int currentCard) {

    }

    @Override
    public void sendFax() {
        // Called by a card through CardAgentSendFaxListener; it depends on initAnimations having
        // already run.
        animations.nextAnim();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to both cards, the signature card first, before the superclass handler
        // sees it.
        cardAgentSendSignature.onActivityResult(requestCode, resultCode, data);
        cardSendingDocument.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void isSendingFax(boolean sending) {

    }

    @Override
    public void showToolbar() {

    }

    /**
     * Casts the host to HomeAgentsActivity, so hosting this fragment in any other activity makes
     * this callback throw ClassCastException.
     */
    @Override
    public void closeCard() {
        ((HomeAgentsActivity) getActivity()).showStart();
    }

    @Override
    public void redirectUser() {

    }


    /**
     * Clears the signature card's data and always returns true, reporting the back press as
     * handled.
     */
    public boolean onBackPressed() {

        cardAgentSendSignature.clearData();
        return true;
    }
}
