/*
 * Checks that the profile form and the contact form each refuse a single bad field: the
 * required-fields dialog appears, the bad field shows the error icon while a valid one shows the
 * success icon, and the server's records stay unchanged. icon reads which drawable resource a
 * field's indicator was loaded from, so the icons are compared by resource id.
 */
package com.ixleto.agentarea;

import static com.ixleto.agentarea.AgentArea.EMAIL;
import static com.ixleto.agentarea.AgentArea.PASSWORD;
import static com.ixleto.agentarea.AgentArea.dialogMessage;
import static com.ixleto.agentarea.AgentArea.menu;
import static com.ixleto.agentarea.AgentArea.type;
import static com.ixleto.agentarea.AgentArea.waitForScreen;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;

import com.ixleto.R;
import com.ixleto.TestSupport;
import com.ixleto.activity.ContactUsActivity;
import com.ixleto.activity.HomeAgentsActivity;
import com.ixleto.fragment.FragmentUpdateProfile;
import com.ixleto.fragment.StartAgentFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import policyserver.PolicyServer;

/**
 * The rules the agent area's jobs rest on, where a wrong answer would pass unseen.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentAreaRulesTest {

    /** The icon a form field shows beside its text. */
    private static int icon(Activity activity, int field) {
        ImageView indicator = (ImageView) activity.findViewById(field).findViewById(R.id.indicator_image);
        // Robolectric's shadow keeps the resource id a drawable was created from, so the icon can
        // be compared with R.drawable values.
        return shadowOf(indicator.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void formsRefuseAWrongFieldWithItsErrorAndSendNothing() {
        PolicyServer server = TestSupport.server();
        HomeAgentsActivity agents = TestSupport.loginAgent(EMAIL, PASSWORD);
        // Taken before editing; the whole map is compared at the end, so no field may change.
        Map<String, String> profile = server.agentProfile(EMAIL);

        // An id number whose check digit is wrong; the rest as stored.
        menu(agents, 1);
        waitForScreen(agents, FragmentUpdateProfile.class);
        type(agents, R.id.passport, "123456789");
        type(agents, R.id.mailbox, "55");
        agents.findViewById(R.id.update_button).performClick();
        // The refusal is shown as a dialog at once, with no server round trip.
        assertEquals(agents.getString(R.string.required_all_fields), dialogMessage());
        assertEquals(R.drawable.error_ic, icon(agents, R.id.passport));
        assertEquals(R.drawable.ic_success, icon(agents, R.id.phone_number));
        agents.findViewById(R.id.cancelation).performClick();
        waitForScreen(agents, StartAgentFragment.class);
        // Cancelling discards the edits, so the stored profile equals the snapshot.
        assertEquals(profile, server.agentProfile(EMAIL));

        // A message without a subject.
        int messages = server.contactMessages().size();
        menu(agents, 4);
        ContactUsActivity contact = AgentArea.contactUs(agents);
        type(contact, R.id.message, "Please call me");
        contact.findViewById(R.id.send_message_button).performClick();
        assertEquals(contact.getString(R.string.required_all_fields), dialogMessage());
        assertEquals(R.drawable.error_ic, icon(contact, R.id.subject));
        assertEquals(R.drawable.ic_success, icon(contact, R.id.email));
        // The refused message never reached the server, so the count stays the same.
        assertEquals(messages, server.contactMessages().size());
    }
}
