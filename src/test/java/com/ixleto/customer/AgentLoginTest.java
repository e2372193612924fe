/*
 * Exercises the agent login card on the customer home screen through CustomerFlow, whose server
 * records requests and can be told to fail an endpoint. A new flow is made and the card opened
 * before each test, and the flow is closed after it. logIn types the credentials, asserts that the
 * card's own input check raised no error, then lets the server's answer arrive. marked() is the
 * test's measure of a refused login: both fields' text turned red.
 */
package com.ixleto.customer;

import static com.ixleto.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixleto.R;
import com.ixleto.activity.HomeAgentsActivity;
import com.ixleto.activity.VideoActivity;
import com.ixleto.manager.Token;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The jobs of the agents' login card, from the app's start: logging in, password recovery and
 * the intro video.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentLoginTest {

    private CustomerFlow home;

    @Before
    public void openTheLoginCard() {
        home = new CustomerFlow();
        home.click(R.id.agent_login_button);
    }

    private void logIn(String password) {
        home.type(R.id.email, "agent@example.com");
        home.type(R.id.password, password);
        home.view(R.id.login_for_agents_button).performClick();
        // Checked before settle, so that any red seen afterwards comes from the server's answer
        // and not from the card's validation.
        assertFalse(marked()); // the card's own check passed: the icons are not red before the answer
        CustomerFlow.settle();
    }

    private boolean marked() {
        // Both fields must be red; a single red field does not count as marked.
        int red = ContextCompat.getColor(home.home, R.color.colorRed);
        return home.field(R.id.email).getEditText().getCurrentTextColor() == red
                && home.field(R.id.password).getEditText().getCurrentTextColor() == red;
    }

    @After
    public void close() {
        home.close();
    }

    @Test
    public void wrongPasswordShowsTheErrorIconsAndTheRightOneOpensTheAgentArea() {
        // No token exists at the start, so the first login must fetch one from the token endpoint.
        assertNull(Token.getInstance().getToken()); // the login fetches a token first
        logIn("agent9999");
        assertTrue(marked());
        String stored = Token.getInstance().getToken();
        assertNotNull(stored); // from here on the login uses the stored token
        // This second refusal goes through the stored token, the path every later login takes.
        logIn("agent0000");
        assertTrue(marked());
        assertNull(shadowOf(home.home).peekNextStartedActivity());

        logIn("agent1234");
        // The server now ties the stored token to the agent's email, and the password must not
        // appear in any recorded request line.
        assertEquals("agent@example.com", home.server.agentForToken(stored));
        // the password travels in the request's body, never in its line (which logs record)
        assertFalse(home.server.requestLines().toString().contains("agent1234"));
        // Robolectric starts no activity by itself, so the agents' screen is built from the intent
        // the card started.
        ActivityController<HomeAgentsActivity> agents = Robolectric.buildActivity(HomeAgentsActivity.class,
                shadowOf(home.home).getNextStartedActivity()).setup();
        waitFor("the agent's start", () -> agents.get().findViewById(R.id.title_first) != null);
        assertTrue(((TextView) agents.get().findViewById(R.id.title_first)).getText().toString().contains("דנה"));
        agents.pause().stop().destroy();
    }

    @Test
    public void loginsTheServerFailsShowTheErrorIconsAndOpenNothing() {
        // Runs in this order because the failed token fetch stores no token, while the two later
        // logins already hold the stored token.
        logInWhileFailing("token"); // no token yet, and none comes
        // The right password, but the profile fails: the stored token is left logged in.
        logInWhileFailing("profile/get/{token}");
        logInWhileFailing("profile/login/{token}");
        assertNull(shadowOf(home.home).peekNextStartedActivity());
    }

    /**
     * The fail(endpoint, 0) call sits in finally so that the forced 500 is cleared even if logIn
     * throws. Afterwards both fields must be red and no dialog may be left showing.
     */
    private void logInWhileFailing(String endpoint) {
        home.server.fail(endpoint, 500);
        try {
            logIn("agent1234");
        } finally {
            home.server.fail(endpoint, 0);
        }
        assertTrue(endpoint, marked());
        assertFalse(endpoint, CustomerFlow.dialog().isShowing());
    }

    @Test
    public void leavingWhileTheLoginRunsOpensNothing() {
        home.type(R.id.email, "agent@example.com");
        home.type(R.id.password, "agent1234");
        home.view(R.id.login_for_agents_button).performClick();
        // Closing before settle means the answer arrives after the screen is gone, and no activity
        // may start from it.
        home.close(); // the screen is closed before the answer
        CustomerFlow.settle();
        assertNull(shadowOf(home.home).peekNextStartedActivity());
    }

    @Test
    public void passwordRecoveryAnswersAKnownAndAnUnknownEmail() {
        home.click(R.id.forgot_password);
        waitFor("the recovery card", () -> home.shown(R.id.card_password_recovery));
        home.type(R.id.email_rec, "nobody@example.com");
        home.click(R.id.password_recovery);
        // An unknown email must bring up the underfined_user_error message.
        waitFor("the error", () -> home.home.getString(R.string.underfined_user_error).equals(CustomerFlow.message()));
        CustomerFlow.closeDialogs();

        home.type(R.id.email_rec, "agent@example.com");
        home.click(R.id.password_recovery);
        waitFor("the check-your-mail dialog", () -> CustomerFlow.dialog() != null && CustomerFlow.dialog().isShowing());
        // The message is the second child of the view group that holds the dialog's cancel button.
        ViewGroup dialog = (ViewGroup) CustomerFlow.dialog().findViewById(R.id.cancel).getParent();
        assertEquals(home.home.getString(R.string.password_recovery_sent), ((TextView) dialog.getChildAt(1)).getText().toString());
    }

    @Test
    public void theIntroVideoPlaysFromTheLoginCard() {
        home.click(R.id.btn_play_video);
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class,
                shadowOf(home.home).getNextStartedActivity()).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.view_player));
        // The player must be given the intro raw resource by package and id, and be in its START
        // state.
        assertEquals("android.resource://com.ixleto/" + R.raw.intro, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
