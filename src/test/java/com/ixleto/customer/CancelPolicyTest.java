/*
 * Takes a customer's policy cancellation through every card with CustomerFlow's helpers, from the
 * company choice to the signature pad and the follow-up offer. Afterwards the tests read what the
 * server recorded for the document. A new flow is made before each test and closed after it. One
 * test covers field labels, the kept photo, the sent values and the restart of the flow. The other
 * covers stepping back with a swipe and an offer list cut down to one type.
 */
package com.ixleto.customer;

import static com.ixleto.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixleto.R;
import com.ixleto.activity.TermsOfUseActivity;
import com.ixleto.activity.ViewDocumentActivity;
import com.ixleto.custom.FloatLabel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * The job: a customer cancels a policy from the app's start, through every card, against the
 * stand-in server, and the flow then starts anew.
 */
@RunWith(RobolectricTestRunner.class)
public class CancelPolicyTest {

    private CustomerFlow flow;

    @Before
    public void start() {
        flow = new CustomerFlow();
    }

    @After
    public void close() {
        flow.close();
    }

    /** A finger drawn down the card from its top, farther than the distance that steps back. */
    private static void swipeDown(View card) {
        // At density 2 the stroke ends at 25 + 600 = 625 pixels: it runs down from the top in
        // small steps and then makes one long move, repeating the last point.
        float end = 25 + 300 * card.getResources().getDisplayMetrics().density;
        CustomerFlow.stroke(card, 10, 5, 10, 15, 10, 25, 10, end, 10, end);
    }

    @Test
    public void customerCancelsAPolicyAndTheFlowStartsAnew() {
        flow.company();
        // Twelve digits are typed, but only the first nine are sent as number_of_policy
        // ("445566778").
        flow.insuranceDetails("445566778899"); // the field keeps the 9 digits that the card parses
        flow.personalFields();
        FloatLabel name = flow.field(R.id.first_name);
        // The floating label is the field's last child; it shows while the field has text and
        // hides when the field is empty.
        TextView label = (TextView) name.getChildAt(name.getChildCount() - 1);
        assertTrue(label.isShown() && label.getText().toString().equals(flow.home.getString(R.string.first_name)));
        flow.type(R.id.first_name, "");
        assertFalse(label.isShown());
        flow.type(R.id.first_name, "Dana");
        flow.galleryPhoto(R.id.save_button);
        flow.click(R.id.change_photo_button);
        // Closing the image screen after a look must leave the gallery photo in place; its name is
        // checked in the sent fields.
        flow.imageActivity(R.id.close_button); // a look at the kept photo keeps it
        flow.verifyPhone(true);
        flow.address("12");
        flow.addInformation("2", 2, 2);

        flow.click(R.id.button_click_to_view);
        Intent preview = shadowOf(flow.home).getNextStartedActivity();
        assertTrue(preview.getStringExtra("key_png_url").endsWith(".png"));
        Robolectric.buildActivity(ViewDocumentActivity.class, preview).setup();
        flow.click(R.id.show_terms_of_use);
        Robolectric.buildActivity(TermsOfUseActivity.class, shadowOf(flow.home).getNextStartedActivity()).setup();

        ((CheckBox) flow.view(R.id.i_acknowledge)).setChecked(true);
        flow.click(R.id.sign_and_send_button);
        Dialog sign = CustomerFlow.dialog();
        // The pad must be wider than 120 pixels, because the stroke's x reaches 120.
        assertTrue(sign.findViewById(R.id.sign).getWidth() > 120); // the pad holds the stroke
        CustomerFlow.stroke(sign.findViewById(R.id.sign), 20, 20, 60, 70, 120, 90, 120, 90);
        sign.findViewById(R.id.send_a_fax).performClick();
        waitFor("the offer", () -> CustomerFlow.dialog().findViewById(R.id.advertisement_btn_3) != null);
        // After the send, and before any offer is chosen, the earlier cards and the posted card
        // must all still be shown.
        for (int card : new int[]{R.id.card_personal_details, R.id.card_contact_details, R.id.card_add_information,
                R.id.card_verify_sms, R.id.posted}) {
            assertTrue(flow.shown(card));
        }
        TextView offer = (TextView) CustomerFlow.dialog().findViewById(R.id.advertisement_btn_3);
        assertEquals("ביטוח חיים", offer.getText().toString());
        offer.performClick();
        CustomerFlow.settle();
        // The dialog still showing after the offer is clicked is the thanks shown for a 200
        // answer.
        assertTrue(CustomerFlow.dialog().isShowing()); // the thanks, after exactly 200
        assertTrue(flow.server.phoneConfirmed(flow.docId));

        // The fields the server received for this document, compared value by value with what the
        // cards were given.
        Map<String, String> sent = flow.server.documentFields(flow.docId);
        assertEquals("111", sent.get("insurance_type_id"));
        assertEquals("445566778", sent.get("number_of_policy"));
        assertEquals("052-765-4321", sent.get("phone"));
        assertEquals(CustomerFlow.PASSPORT, sent.get("passport"));
        assertEquals("15/5/1980", sent.get("birth_date"));
        assertTrue(sent.get("passport_scan").endsWith("gallery.jpg"));
        assertEquals("Tel Aviv", sent.get("city"));
        assertEquals("הוראת קבע", sent.get("payment_method"));
        assertEquals("2", sent.get("reason_for_cancellation"));
        assertTrue(sent.containsKey("signature"));
        assertEquals("1", sent.get("user_insurance_type_id"));

        CustomerFlow.closeDialogs();
        // The pause and resume come first, then a wait past the offer's 2.5-second delay, so that
        // no dialog afterwards means the offer was not made again.
        flow.pauseAndResume(); // the offer, once chosen, is not made again
        long later = System.currentTimeMillis() + 2500;
        waitFor("the offer's delay", () -> System.currentTimeMillis() > later);
        CustomerFlow.settle();
        assertNull(CustomerFlow.dialog());
        Object before = flow.home.getSupportFragmentManager().findFragmentById(R.id.home_container);
        flow.click(R.id.send);
        // Send must put a new fragment in home_container, with the company card shown and the
        // insurance card hidden.
        assertNotSame(before, flow.home.getSupportFragmentManager().findFragmentById(R.id.home_container));
        assertTrue(flow.shown(R.id.card_select_company));
        assertFalse(flow.shown(R.id.card_insurance_details));
    }

    @Test
    public void aCardSwipedDownGoesBackAndAnOfferOfFewerTypesShowsThoseAlone() {
        flow.company();
        swipeDown(flow.view(R.id.scroll_insurance_details));
        waitFor("the first card", () -> !flow.shown(R.id.card_insurance_details));
        flow.company();
        flow.insuranceDetails("4455667");
        flow.personalFields();
        flow.cameraPhoto();
        flow.verifyPhone(true);
        flow.address("12");
        flow.addInformation("2", 1, 1);
        ((CheckBox) flow.view(R.id.i_acknowledge)).setChecked(true);
        flow.click(R.id.sign_and_send_button);
        Dialog sign = CustomerFlow.dialog();
        CustomerFlow.stroke(sign.findViewById(R.id.sign), 20, 20, 60, 70, 120, 90, 120, 90);
        // The type list is made to hold only id 2 for this send. The finally block resets it with
        // (0, null), so later requests get the usual list.
        flow.server.answer("user-insurance-type/list/{token}", 200, "[{\"id\":2,\"name\":\"Health\"}]");
        try {
            sign.findViewById(R.id.send_a_fax).performClick();
            waitFor("the offer", () -> CustomerFlow.dialog().findViewById(R.id.advertisement_btn_3) != null);
        } finally {
            flow.server.answer("user-insurance-type/list/{token}", 0, null);
        }
        Dialog offer = CustomerFlow.dialog();
        // With one type offered, buttons 1 and 2 stay hidden, and button 3 carries the only
        // choice.
        assertFalse(offer.findViewById(R.id.advertisement_btn_1).isShown() || offer.findViewById(R.id.advertisement_btn_2).isShown());
        offer.findViewById(R.id.advertisement_btn_3).performClick();
        CustomerFlow.settle();
        // Choosing that offer must send id 2 as user_insurance_type_id.
        assertEquals("2", flow.server.documentFields(flow.docId).get("user_insurance_type_id"));
    }
}
