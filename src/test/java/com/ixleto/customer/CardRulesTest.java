/*
 * Drives the customer screen through CustomerFlow and checks that each card that refuses input
 * shows the required-fields or company message and marks the offending field red or with an error
 * drawable. It also checks that the server's copy of the document stays without the refused field.
 * Each test gets a fresh flow in start and ends it in close, so the screen leaves the event bus
 * and shared state between tests. The helper refused both checks the newest message and dismisses
 * it, which later steps rely on because dialog() and message() read only the latest dialog.
 */
package com.ixleto.customer;

import static com.ixleto.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CompoundButtonCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.ixleto.R;
import com.ixleto.custom.FloatLabel;
import com.ixleto.manager.Token;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The rules the customer's cards hold a user to: what each card refuses and how it shows it, the
 * SMS gate on the phone, a passport photo that was backed out of or deleted, and a second tap
 * while a card slides in.
 */
@RunWith(RobolectricTestRunner.class)
public class CardRulesTest {

    private CustomerFlow flow;
    private int red;

    @Before
    public void start() {
        // Building the flow starts HomeActivity and waits until the company list has at least one
        // logo, so every test begins on card 0 with the companies loaded.
        flow = new CustomerFlow();
        // The colour a refused field or underline turns to, read once so that assertions compare
        // plain ints against ColorDrawable colours and text colours.
        red = ContextCompat.getColor(flow.home, R.color.colorRed);
    }

    /** The newest message is the given one; it is closed. */
    private void refused(int message) {
        // Compares the shown text, not just that some dialog is up: message() gives null when the
        // newest dialog is not showing, so a card that goes on silently fails here.
        assertEquals(flow.home.getString(message), CustomerFlow.message());
        // Dismissing and resetting the shown-dialog list keeps the next refused() or dialog() call
        // from seeing this message again.
        CustomerFlow.closeDialogs();
    }

    private int line(int id) {
        // Assumes the underline view's background is a plain colour; a background of another
        // drawable kind throws ClassCastException instead of failing the assertion.
        return ((ColorDrawable) flow.view(id).getBackground()).getColor();
    }

    private static int resource(Drawable drawable) {
        // Robolectric records the resource id a drawable was created from, so error and normal
        // backgrounds are told apart by id rather than by pixels.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private boolean marked(int id) {
        // A field counts as marked only when its text colour equals red exactly; any other colour,
        // the success blue included, reads as unmarked.
        return flow.field(id).getEditText().getCurrentTextColor() == red;
    }

    @After
    public void close() {
        flow.close();
    }

    @Test
    public void eachCardRefusesAnEmptyOrWrongFieldAndSendsNothing() {
        // Next with no company tapped must stop on card 0 and keep the insurance card hidden.
        flow.click(R.id.btn_next);
        refused(R.string.choose_company);
        assertFalse(flow.shown(R.id.card_insurance_details));

        flow.company();
        flow.click(R.id.btn_next_type_insurance_details);
        refused(R.string.required_all_fields);
        assertEquals(red, line(R.id.view1));
        assertEquals(red, line(R.id.view2));
        // The server copy of the document has no policy number, so the refused card sent nothing.
        assertNull(flow.server.documentFields(flow.docId).get("number_of_policy"));
        flow.insuranceDetails("4455667");

        flow.click(R.id.verify_phone_number_button);
        refused(R.string.required_all_fields);
        // The missing passport photo shows on the add-photo button's background rather than in a
        // message of its own.
        assertEquals(R.drawable.card_button_wrong, resource(flow.view(R.id.add_photo_button).getBackground()));
        assertEquals(red, line(R.id.view));
        // No SMS code exists for the document, so the phone check never reached the server.
        assertNull(flow.server.lastSmsCode(flow.docId));
        flow.personalFields();
        flow.cameraPhoto();
        flow.verifyPhone(true);

        // A slash in the house number is refused and no street is stored; the digits-only number
        // then lets the card pass.
        flow.address("12/3");
        refused(R.string.required_all_fields);
        assertNull(flow.server.documentFields(flow.docId).get("street"));
        flow.address("12");

        // A blank policyholder count and position 0 in both spinners mark all three fields at
        // once.
        flow.addInformation("", 0, 0);
        refused(R.string.required_all_fields);
        assertTrue(marked(R.id.number_of_insured));
        assertEquals(red, line(R.id.cancellation_view));
        assertEquals(red, line(R.id.payment_type_view));
        flow.addInformation("2", 1, 1);

        CheckBox acknowledge = flow.view(R.id.i_acknowledge);
        flow.click(R.id.sign_and_send_button);
        // Sign and send with the acknowledgement unchecked swaps the checkbox's button drawable
        // for the error one.
        assertEquals(R.drawable.checkbox_error, resource(CompoundButtonCompat.getButtonDrawable(acknowledge)));
        acknowledge.setChecked(true);
        flow.click(R.id.sign_and_send_button);
        Dialog sign = CustomerFlow.dialog();
        CustomerFlow.stroke(sign.findViewById(R.id.sign), 20, 40, 200, 50, 200, 50); // flat: no signature
        // Sending a flat stroke is refused: the send_document card stays hidden and no signature
        // key is stored.
        sign.findViewById(R.id.send_a_fax).performClick();
        refused(R.string.required_all_fields);
        assertFalse(flow.shown(R.id.send_document));
        assertFalse(flow.server.documentFields(flow.docId).containsKey("signature"));
    }

    @Test
    public void listsThatNeverLoadedLeaveTheLastFormCardRefusing() {
        flow.company();
        flow.insuranceDetails("4455667");
        flow.personalFields();
        flow.cameraPhoto();
        flow.verifyPhone(true);
        // Dropping the active network before the address card means card 4's cancellation and
        // payment lists never load, so Generate is refused with both spinners marked even though
        // the policyholder count is filled.
        shadowOf((ConnectivityManager) flow.home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        flow.address("12");
        flow.type(R.id.number_of_insured, "2");
        flow.click(R.id.generate_document_button);
        refused(R.string.required_all_fields);
        assertEquals(red, line(R.id.cancellation_view));
        assertEquals(red, line(R.id.payment_type_view));
        assertNull(flow.server.documentFields(flow.docId).get("payment_method"));
    }

    @Test
    public void aRefusedTokenEndsTheWaitForTheCompanies() {
        // The token request answers 500 only for the customer-button tap; the finally block sets
        // it back to 0 even if the click throws.
        flow.server.fail("token", 500);
        try {
            flow.click(R.id.customer_button);
        } finally {
            flow.server.fail("token", 0);
        }
        // The newest dialog is no longer showing and the company list has no children, so the
        // refused token ends the wait instead of leaving it up.
        assertFalse(CustomerFlow.dialog().isShowing());
        assertEquals(0, ((ViewGroup) flow.view(R.id.recycler)).getChildCount());
    }

    @Test
    public void aWrongSmsCodeLeavesThePhoneUnverifiedAndTheCardWhereItIs() {
        flow.company();
        flow.insuranceDetails("4455667");
        flow.personalFields();
        flow.cameraPhoto();
        // With false, verifyPhone types the code with its first digit raised by one modulo 10, so
        // a code starting 9 is sent starting 0.
        Dialog sms = flow.verifyPhone(false);
        assertTrue(sms.isShowing());
        assertEquals(red, ((FloatLabel) sms.findViewById(R.id.verify_phone_edit_text))
                .getEditText().getCurrentTextColor());
        assertEquals(R.drawable.card_button_wrong, resource(flow.view(R.id.verify_phone_number_button).getBackground()));
        // The wrong code confirms nothing and the personal fields are not stored, so the card does
        // not move on to contact details.
        assertFalse(flow.server.phoneConfirmed(flow.docId));
        assertNull(flow.server.documentFields(flow.docId).get("first_name"));
        assertFalse(flow.shown(R.id.card_contact_details));

        // Send again must reuse the open code dialog; the server's newest code typed into it then
        // confirms the phone and shows the next card.
        sms.findViewById(R.id.verify_phone_send_again).performClick();
        CustomerFlow.settle();
        for (Dialog shown : ShadowDialog.getShownDialogs()) { // no second code dialog
            assertTrue(shown == sms || shown.findViewById(R.id.verify_phone_edit_text) == null);
        }
        ((FloatLabel) sms.findViewById(R.id.verify_phone_edit_text)).getEditText()
                .setText(flow.server.lastSmsCode(flow.docId));
        sms.findViewById(R.id.verify_phone_approval).performClick();
        CustomerFlow.settle();
        assertTrue(flow.server.phoneConfirmed(flow.docId));
        assertTrue(flow.shown(R.id.card_contact_details));
    }

    @Test
    public void aPassportPhotoBackedOutOfOrDeletedCountsAsMissing() {
        flow.company();
        flow.insuranceDetails("4455667");
        flow.personalFields();
        // close_button in ImageActivity backs out of the gallery picture, so the card still has no
        // photo.
        flow.galleryPhoto(R.id.close_button);
        flow.click(R.id.verify_phone_number_button);
        refused(R.string.required_all_fields);
        assertEquals(R.drawable.card_button_wrong, resource(flow.view(R.id.add_photo_button).getBackground()));

        flow.cameraPhoto();
        // With a photo the add button gives way to the change view; deleting in ImageActivity
        // swaps them back.
        assertTrue(flow.shown(R.id.change_photo_view) && !flow.shown(R.id.add_photo_button));
        flow.click(R.id.change_photo_button);
        flow.imageActivity(R.id.delete_button);
        assertTrue(flow.shown(R.id.add_photo_button) && !flow.shown(R.id.change_photo_view));
        flow.click(R.id.verify_phone_number_button);
        refused(R.string.required_all_fields);
        assertNull(flow.server.lastSmsCode(flow.docId));

        flow.cameraPhoto(); // a new photo shows, under its caption
        ArrayList<View> caption = new ArrayList<>();
        // Exactly one view carries the caption text after a photo was deleted and taken again, and
        // the change view shows.
        flow.view(R.id.scroll_personal_details).findViewsWithText(caption, flow.home.getString(R.string.photo_of_id), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(caption.size() == 1 && flow.shown(R.id.change_photo_view));
    }

    @Test
    public void theLoginCardsSendNothingForAMalformedEmail() {
        flow.click(R.id.agent_login_button);
        // 'agent@' has no domain, so only the email field turns red while the eight-character
        // password stays unmarked.
        flow.type(R.id.email, "agent@");
        flow.type(R.id.password, "agent1234");
        flow.click(R.id.login_for_agents_button);
        assertTrue(marked(R.id.email) && !marked(R.id.password));
        flow.click(R.id.forgot_password);
        waitFor("the recovery card", () -> flow.shown(R.id.card_password_recovery));
        flow.type(R.id.email_rec, "agent.example.com");
        flow.click(R.id.password_recovery);
        assertTrue(marked(R.id.email_rec));
        assertNull(Token.getInstance().getToken()); // no request was begun
    }

    @Test
    public void aSecondTapWhileACardSlidesInGoesNoFurther() {
        ViewGroup companies = flow.view(R.id.recycler);
        View logo = companies.getChildAt(0);
        // The centre of the first logo, so the down and up events of the stroke land on it as a
        // tap.
        float x = logo.getLeft() + logo.getWidth() / 2f, y = logo.getTop() + logo.getHeight() / 2f;
        CustomerFlow.stroke(companies, x, y, x, y);
        doubleTap(R.id.btn_next);
        Spinner types = flow.view(R.id.spinner_type_insurance_details);
        waitFor("the insurance types", () -> types.getCount() > 1);
        // The second Next, 50 ms into the slide, must not skip card 1: the personal details card
        // stays hidden even after the types load.
        assertFalse(flow.shown(R.id.card_personal_details));

        // the recovery card is the login's last: back still leads to the login card
        flow.click(R.id.agent_login_button);
        doubleTap(R.id.forgot_password);
        // Checking only after the slide has ended shows where the double tap left the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // the slide ends
        assertTrue(flow.shown(R.id.card_password_recovery));
        flow.home.onBackPressed();
        waitFor("the login card", () -> !flow.shown(R.id.card_password_recovery) && flow.shown(R.id.card_login));
    }

    /** A tap, and a second one 50 ms later, while the card it starts slides in. */
    private void doubleTap(int id) {
        ShadowChoreographer.setPaused(true); // frames come only as the clock moves on
        flow.view(id).performClick();
        // With frames paused, moving the clock 50 ms puts the second click in the middle of the
        // slide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        flow.view(id).performClick();
        // Unpausing lets the later waits draw frames again; left paused, animations in the
        // following steps would not run.
        ShadowChoreographer.setPaused(false);
    }
}
