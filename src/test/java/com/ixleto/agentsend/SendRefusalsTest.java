package com.ixleto.agentsend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.ixleto.R;
import com.ixleto.TestSupport;
import com.ixleto.activity.HomeAgentsActivity;
import com.ixleto.activity.SignaturesActivity;
import com.ixleto.fragment.StartAgentFragment;
import com.ixleto.manager.Token;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import policyserver.PolicyServer;

/**
 * The server's refusals of a send: with no faxes left (403) every counted send shows the
 * "denied" dialog and its Cancel leads home; with the session ended on the server (401) the app
 * logs in again and the send, PDF and all, goes out, the signing card asking once to send again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendRefusalsTest {

    private PolicyServer server;
    private HomeAgentsActivity agents;

    @Test
    public void noFaxesLeftShowsTheDeniedDialog() {
        server = TestSupport.server();
        agents = TestSupport.loginAgent("full@example.com", "full1234");
        Picks.install();

        // The cancellation flow; the logos fill in later, so the test waits for them before
        // touching the first one.
        Ui.tap(agents, R.id.scissors_icon);
        RecyclerView logos = (RecyclerView) agents.findViewById(R.id.recycler);
        TestSupport.waitFor("the companies' logos", () -> logos.getChildCount() > 0);
        Ui.touch(logos, logos.getChildAt(0));
        Ui.tap(agents, R.id.btn_next);
        TestSupport.waitFor("the cancellation refused", () -> Ui.dialogShows(R.string.error_denied_send_fax));
        // Cancel, then two back presses with a settle between, bring the start screen back.
        button(DialogInterface.BUTTON_NEGATIVE);
        agents.onBackPressed();
        Ui.settle();
        agents.onBackPressed();
        Ui.idle();
        assertTrue(Ui.screen(agents) instanceof StartAgentFragment);

        // Index 0 is fax or e-mail (send_data), 1 is the insurer fax (submit_fax_sending) and 2 is
        // for signature (send_data).
        int[] sends = {R.id.send_data, R.id.submit_fax_sending, R.id.send_data};
        for (int job = 0; job < sends.length; job++) {
            prepare(job);
            int before = server.lastDocumentId();
            Ui.tap(agents, sends[job]);
            TestSupport.waitFor("the send refused", () -> Ui.dialogShows(R.string.error_denied_send_fax));
            button(DialogInterface.BUTTON_NEGATIVE);
            TestSupport.waitFor("the start screen", () -> Ui.screen(agents) instanceof StartAgentFragment);
            // An unchanged last id means the refused send stored nothing.
            assertEquals("nothing sent", before, server.lastDocumentId());
        }
    }

    @Test
    public void endedSessionLogsInAgainAndSends() throws IOException {
        server = TestSupport.server();
        agents = TestSupport.loginAgent("agent@example.com", "agent1234");
        Picks.install();
        int[] sends = {R.id.send_data, R.id.submit_fax_sending, R.id.send_data};
        for (int job = 0; job < sends.length; job++) {
            prepare(job);
            int before = server.lastDocumentId();
            // The session ends after the form is filled, so only the send meets the ended login.
            endSession();
            Ui.tap(agents, sends[job]);
            if (job == 2) {
                // Only the signing job asks to send again; the wait also needs the current token
                // to map to this agent on the server, which shows a new login happened.
                TestSupport.waitFor("the new login and the offer to send again", () -> Ui.dialogShows(R.string.error_sending_the_fax_please_try_again)
                        && "agent@example.com".equals(server.agentForToken(Token.getInstance().getToken())));
                Ui.settle();
                // retryDialogs counts every shown AlertDialog with the retry text; exactly 1 means
                // the app asked once.
                assertEquals("asked once", 1, retryDialogs());
                button(DialogInterface.BUTTON_POSITIVE);
            }
            TestSupport.waitFor("the start screen", () -> Ui.screen(agents) instanceof StartAgentFragment);
            assertTrue("sent after the new login", server.lastDocumentId() > before);
            // A signed send stores documents[1] for the PDF's second page; the fax jobs store
            // files[0].
            assertTrue(server.documentFields(server.lastDocumentId()).containsKey(job == 2 ? "documents[1]" : "files[0]"));
        }
    }

    /** Opens job 0 (fax or e-mail), 1 (fax to an insurer) or 2 (for signature), filled in with a PDF. */
    private void prepare(int job) {
        if (job == 2) {
            Ui.tap(agents, R.id.send_to_sign);
            // The signing job also falls into the else branch below, which supplies its customer
            // name and e-mail.
            Ui.type(agents, R.id.phone_number, "0541112233");
        } else {
            Ui.tap(agents, R.id.fax_send_icon);
            // Item 2 opens fax or e-mail and item 1 the insurer form; settle lets the chosen form
            // appear.
            Ui.pick(agents, R.id.fax_agent_spinner, job == 0 ? 2 : 1);
            Ui.settle();
        }
        if (job == 1) {
            Ui.pick(agents, R.id.insurance_company, 1);
            Ui.pick(agents, R.id.departament, 1);
            Ui.pick(agents, R.id.insurance_type_agent, 1);
        } else {
            Ui.type(agents, R.id.customer_name, "Noa Katz");
            Ui.type(agents, R.id.email, "noa@example.com");
        }
        Ui.tap(agents, R.id.photo_form);
        Picks.choose(2);
        // This overload answers with a file Uri, not a content Uri.
        Picks.pdf(agents, 2);
        if (job == 2) {
            // The signing job needs both pages marked, or its send would stop at the signature
            // alert.
            Ui.tap(agents, R.id.change_photo_button);
            SignaturesActivity marks = Picks.open(agents, SignaturesActivity.class).get();
            ViewPager pages = (ViewPager) marks.findViewById(R.id.pager);
            Ui.mark(marks, pages, 0);
            Ui.mark(marks, pages, 1);
            marks.findViewById(R.id.save_photo_button).performClick();
            Picks.answer(agents, marks);
        }
    }

    /** The server forgets the agent's login, as when a session runs out. */
    private void endSession() throws IOException {
        // Logs out with the app's current token; the 200 check makes sure the server ended that
        // session.
        HttpURLConnection logout = (HttpURLConnection) new URL(server.baseUrl() + "profile/logout/" + Token.getInstance().getToken()).openConnection();
        assertEquals(200, logout.getResponseCode());
        logout.disconnect();
    }

    private static void button(int which) {
        ((AlertDialog) Ui.dialog()).getButton(which).performClick();
        // Idling after the click lets the dialog's handler run before the next wait.
        Ui.idle();
    }

    private int retryDialogs() {
        String retry = agents.getString(R.string.error_sending_the_fax_please_try_again);
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && Ui.dialogShows(dialog, retry)) count++;
        }
        return count;
    }
}
