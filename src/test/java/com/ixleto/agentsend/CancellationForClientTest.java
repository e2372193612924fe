/*
 * Logs in as an agent and cancels a policy for two clients in one session: the first signs on the
 * agent's screen, the second is sent the document to sign. cancel fills the insurance details,
 * client details and address, expects one refusal of a bad ID number on the way, and returns the
 * id of the document the server created. After both runs the test reads each document's fields and
 * each action's history status from the server. A second test opens the insurance details card and
 * checks what a downward drag and a back press do.
 */
package com.ixleto.agentsend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.ixleto.R;
import com.ixleto.TestSupport;
import com.ixleto.activity.HomeAgentsActivity;
import com.ixleto.fragment.PolicyFragmentCancelAgent;
import com.ixleto.fragment.StartAgentFragment;
import com.ixleto.manager.Token;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import policyserver.PolicyServer;

/**
 * Cancellation for a client, twice in one session: signed by the client on the agent's screen,
 * then sent to the client for signing; each time the insurance types load ("please wait") before
 * the agent is back on the start screen.
 * Pulled down at its top, the insurance details card goes back to the companies.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CancellationForClientTest {

    /**
     * Assigned at the start of each test; JUnit creates a new instance for every test.
     */
    private PolicyServer server;
    private HomeAgentsActivity agents;

    @Test
    public void cancellationIsSignedOrSentForSigning() {
        server = TestSupport.server();
        agents = TestSupport.loginAgent("agent@example.com", "agent1234");
        int signed = cancel("Noa", true);
        // Both cancellations run in the same login, so the second one also checks the session is
        // still usable after the first.
        int forSigning = cancel("Dan", false);

        Map<String, String> document = server.documentFields(signed);
        assertEquals("778899", document.get("number_of_policy"));
        assertEquals("the ID number keeps its leading zero", "012345674", document.get("passport"));
        assertEquals("Haifa", document.get("city"));
        assertNotNull(document.get("signature"));
        assertNotNull(server.documentFields(forSigning).get("sent_for_signing"));
        assertEquals("the agent's session goes on", "agent@example.com", server.agentForToken(Token.getInstance().getToken()));
        List<Map<String, String>> history = server.actionHistory("agent@example.com");
        // History entries are matched by document id, and the two paths are expected to leave
        // different status codes.
        assertEquals("3", status(history, signed));
        assertEquals("1", status(history, forSigning));
    }

    @Test
    public void insuranceDetailsCardGoesBackOnADrag() {
        TestSupport.server();
        agents = TestSupport.loginAgent("agent@example.com", "agent1234");
        openInsuranceDetails();
        View scroll = agents.findViewById(R.id.scroll_insurance_details_cancel);
        Ui.stroke(scroll, scroll.getWidth() / 2f, 10, 0, 400);
        Ui.settle();
        assertEquals("pulled down at the top: back to the companies", View.GONE,
                agents.findViewById(R.id.card_insurance_details_cancel_agent).getVisibility());
        // The drag already closed the details card, so this back press leaves the cancellation
        // screen.
        agents.onBackPressed();
        Ui.idle();
        assertTrue("back then leaves the cancellation", Ui.screen(agents) instanceof StartAgentFragment);
    }

    private void openInsuranceDetails() {
        Ui.tap(agents, R.id.scissors_icon);
        assertTrue(Ui.screen(agents) instanceof PolicyFragmentCancelAgent);
        RecyclerView logos = (RecyclerView) agents.findViewById(R.id.recycler);
        // The logos are loaded asynchronously, so the first child is touched only once one exists.
        TestSupport.waitFor("the companies' logos", () -> logos.getChildCount() > 0);
        Ui.touch(logos, logos.getChildAt(0));
        Ui.tap(agents, R.id.btn_next);
        Ui.settle();
    }

    private int cancel(String firstName, boolean sign) {
        openInsuranceDetails();
        Ui.pick(agents, R.id.spinner_insurance_details, 1);
        Ui.type(agents, R.id.policy_number, "778899");
        Ui.tap(agents, R.id.btn_next_type_insurance_details);

        Ui.type(agents, R.id.first_name, firstName);
        Ui.type(agents, R.id.last_name, "Katz");
        Ui.type(agents, R.id.passport, "123456789");
        Ui.type(agents, R.id.phone_number, "0541112233");
        Ui.type(agents, R.id.email, "client@example.com");
        Ui.tap(agents, R.id.next_button_agent);
        // The ID number typed first is refused, and the dialog names the required fields.
        assertEquals("a wrong ID number", agents.getString(R.string.required_all_fields), Ui.dialogText());
        assertTrue(Ui.showsError(agents, R.id.passport));
        Ui.dialog().dismiss();
        // The corrected number begins with zero, which the first test checks the server stored
        // unchanged.
        Ui.type(agents, R.id.passport, "012345674");
        Ui.tap(agents, R.id.next_button_agent);

        Ui.type(agents, R.id.street, "Herzl");
        Ui.type(agents, R.id.house_number, "5");
        Ui.type(agents, R.id.cities, "Haifa");
        Ui.tap(agents, R.id.btn_next_card_contact_details);
        // Read right after the contact details are sent, this is the id of the document this
        // cancellation created.
        int id = server.lastDocumentId();
        ImageView preview = (ImageView) agents.findViewById(R.id.image_verify_sms);
        TestSupport.waitFor("the document's preview", () -> preview.getDrawable() != null);
        // Dialogs shown up to now are counted so that the check below looks only at dialogs shown
        // after signing or sending.
        int dialogs = ShadowDialog.getShownDialogs().size();

        if (sign) {
            Ui.tap(agents, R.id.sign_button);
            Dialog pad = Ui.dialog();
            Ui.stroke(pad.findViewById(R.id.sign), 40, 40, 200, 120);
            pad.findViewById(R.id.send_a_fax).performClick();
        } else {
            Ui.tap(agents, R.id.send_button);
        }
        TestSupport.waitFor("the start screen", () -> Ui.screen(agents) instanceof StartAgentFragment);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Only the dialogs after the saved count are searched, so a progress dialog from an
        // earlier step cannot satisfy the check.
        assertTrue("the insurance types load first", shown.subList(dialogs, shown.size()).stream().anyMatch(ProgressDialog.class::isInstance));
        assertEquals(firstName, server.documentFields(id).get("first_name"));
        return id;
    }

    private static String status(List<Map<String, String>> history, int document) {
        for (Map<String, String> action : history) {
            // Ids are compared as text because the history holds string values; the method returns
            // null when no entry matches.
            if (action.get("document_id").equals(String.valueOf(document))) return action.get("status");
        }
        return null;
    }
}
