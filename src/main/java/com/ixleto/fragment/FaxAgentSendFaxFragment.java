/*
 * Hosts a two-card send-fax flow: a fax-agent card followed by a sending-document card, each built
 * around a view bound by ButterKnife. The cards are created in onCreateView. onViewCreated binds
 * the views, hands them to the cards and builds an Animations sequence over the two views in that
 * order. The cards report back through listener interfaces: sendFax advances the sequence and
 * closeCard returns the host activity to its start screen. Activity results are forwarded to both
 * cards.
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
import com.ixleto.activity.ShowDocumentsActivity;
import com.ixleto.model.WebService;
import com.ixleto.model.cards.CardAgentSendFax;
import com.ixleto.model.cards.CardAgentSendFaxListener;
import com.ixleto.model.cards.CardSendingDocument;
import com.ixleto.model.cards.CardSendingDocumentListener;
import com.ixleto.utils.Animations;

import java.util.ArrayList;

public class FaxAgentSendFaxFragment extends Fragment
        implements Animations.AnimationCallback, CardAgentSendFaxListener, CardSendingDocumentListener {


    public static final int REQUEST_ALL_PERMISSIONS = 101;


    public static final int REQUEST_FROM_GALLERY = 2000;
    public static final int REQUEST_FROM_CAMERA = 2001;
    public static final int REQUEST_ZOOM_IMAGE = 1999;
    public static final int REQUEST_PDF = 2003;

    public static final String URI_PASSPORT_SCAN = "uri_passport_scan";

    public static final String DELETE = "delete";

    private WebService webService;

    private CardSendingDocument cardSendingDocument;

    @Bind(R.id.send_document)
    View viewSendDocument;
    @Bind(R.id.card_agent_send_fax)
    View viewCardAgentSendFax;

     private Animations animations;

    private Context mContext;
    private CardAgentSendFax cardAgentSendFax;


    public static FaxAgentSendFaxFragment newInstance() {
        return new FaxAgentSendFaxFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.agent_send_fax, container, false);
        ShowDocumentsActivity.setCancelControl(true);
        // Both cards require the host activity to be an AppCompatActivity; the casts fail
        // otherwise.
        cardSendingDocument = new CardSendingDocument(this, (AppCompatActivity) getActivity());
        cardAgentSendFax = new CardAgentSendFax(this, (AppCompatActivity) getActivity());
        webService = WebService.retrofit.create(WebService.class);
        mContext = view.getContext();
        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before the card setup below, which receives the bound views; until
        // then those fields are null.
        ButterKnife.bind(this, view);
        cardSendingDocument.onViewCreated(viewSendDocument, savedInstanceState);
        cardAgentSendFax.onViewCreated(viewCardAgentSendFax, savedInstanceState);
        // Animation order follows the list built in initAnimations: the fax-agent card first, then
        // the sending-document card.
        initAnimations();
    }

    protected void initAnimations() {
        ArrayList<View> mItems = new ArrayList<>();
        mItems.add(viewCardAgentSendFax);
        mItems.add(viewSendDocument);
        animations = new Animations(getContext(), mItems);
        animations.setAnimationCallback(this);
    }

    /**
     * Only usable after onViewCreated, since animations is created there.
     */
    protected boolean isAnimation() {
        return animations.isAnimation();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Every result goes to both cards regardless of requestCode, the fax-agent card first.
        cardAgentSendFax.onActivityResult(requestCode, resultCode, data);

        cardSendingDocument.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void OnTouch(View v, MotionEvent event) {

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

    @Override
    public void previousAnimation() {

    }

    @Override
    public void isSendingFax(boolean sendingFax) {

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
     * An IndexOutOfBoundsException from nextAnim is caught and ignored.
     */
    @Override
    public void sendFax() {
        try {
            // Moves from the fax-agent card to the sending-document card.
            animations.nextAnim();
        }catch (IndexOutOfBoundsException error){

        }

    }
}
