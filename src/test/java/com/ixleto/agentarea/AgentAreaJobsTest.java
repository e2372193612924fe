/*
 * Logs in as the shared agent through TestSupport.loginAgent, drives the agent area with
 * Robolectric, and checks what the screens show against the records PolicyServer keeps: the
 * profile, the action history, the payment counters, contact messages and session tokens. Each
 * test opens a screen by its menu index (1 profile, 2 history, 3 payment history, 4 contact us, 5
 * terms, 6 logout). Because the app's requests are answered asynchronously, every check after a
 * tap waits through waitForScreen or TestSupport.waitFor before asserting. The default time zone
 * and the server's failure switches are process-wide, so each test that changes them resets them
 * in a finally block.
 */
package com.ixleto.agentarea;

import static com.ixleto.agentarea.AgentArea.EMAIL;
import static com.ixleto.agentarea.AgentArea.PASSWORD;
import static com.ixleto.agentarea.AgentArea.answer;
import static com.ixleto.agentarea.AgentArea.dialogMessage;
import static com.ixleto.agentarea.AgentArea.menu;
import static com.ixleto.agentarea.AgentArea.pick;
import static com.ixleto.agentarea.AgentArea.text;
import static com.ixleto.agentarea.AgentArea.type;
import static com.ixleto.agentarea.AgentArea.waitForScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixleto.R;
import com.ixleto.TestSupport;
import com.ixleto.activity.ContactUsActivity;
import com.ixleto.activity.HomeActivity;
import com.ixleto.activity.HomeAgentsActivity;
import com.ixleto.activity.ImageActivity;
import com.ixleto.activity.ShowDocumentsActivity;
import com.ixleto.activity.TermsOfUseActivity;
import com.ixleto.custom.BitulPreferenceManager;
import com.ixleto.custom.CustomProgress;
import com.ixleto.fragment.FragmentUpdateProfile;
import com.ixleto.fragment.HistoryFragment;
import com.ixleto.fragment.PaymentHistoryFragment;
import com.ixleto.fragment.StartAgentFragment;
import com.ixleto.manager.Token;
import com.ixleto.model.WebService;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.Dispatcher;

import policyserver.PolicyServer;

/**
 * The agent area's jobs, each from the agent's login against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentAreaJobsTest {

    @Test
    public void startScreenGreetsTheAgentByName() {
        HomeAgentsActivity agents = TestSupport.loginAgent(EMAIL, PASSWORD);
        Map<String, String> profile = TestSupport.server().agentProfile(EMAIL);
        waitForScreen(agents, StartAgentFragment.class);
        // The greeting is rebuilt from the server's profile rather than fixed text, so the test
        // holds for whatever names the server stores; the trailing comma is part of the expected
        // title.
        assertEquals(agents.getString(R.string.hello) + " " + profile.get("first_name") + " " + profile.get("second_name") + ",",
                text(agents, R.id.title_first));
    }

    @Test
    public void profileIsSavedWithALogoFromTheGallery() throws Exception {
        PolicyServer server = TestSupport.server();
        HomeAgentsActivity agents = TestSupport.loginAgent(EMAIL, PASSWORD);
        // Read before anything is edited, so it records what the form should be prefilled with.
        Map<String, String> before = server.agentProfile(EMAIL);
        menu(agents, 1);
        waitForScreen(agents, FragmentUpdateProfile.class);
        assertEquals(before.get("first_name"), text(agents, R.id.first_name));
        assertEquals(before.get("id_number"), text(agents, R.id.passport));
        assertEquals(before.get("city"), text(agents, R.id.city));

        // The logo on the server is shown; it is deleted, and a new one comes from the gallery.
        agents.findViewById(R.id.photo_image_view).performClick();
        // answer launches the ImageActivity the tap started for a result, presses delete there and
        // hands its result back to the fragment. The intent's extra shows the viewer was given the
        // logo the server held.
        ImageActivity shown = answer(agents, ImageActivity.class, R.id.delete_button);
        assertEquals(before.get("logo"), shown.getIntent().getStringExtra(ImageActivity.URI_PASSPORT_SCAN));
        // With the logo deleted, the form offers the add button again.
        assertEquals(View.VISIBLE, agents.findViewById(R.id.add_logo_button).getVisibility());
        File logo = AgentArea.jpeg("gallerylogo.jpg");
        agents.findViewById(R.id.add_logo_button).performClick();
        // Index 1 of the chooser dialog is the entry this test answers with a gallery image.
        pick(1);
        Intent picked = new Intent().setData(TestSupport.galleryUri(logo));
        // Feeds the gallery's answer to the request the fragment started, as the system would
        // after the user picks an image.
        shadowOf(agents).receiveResult(shadowOf(agents).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        // This view is visible only once a logo is set, so it shows the picked image was accepted.
        assertEquals(View.VISIBLE, agents.findViewById(R.id.change_photo_view).getVisibility());
        agents.findViewById(R.id.photo_image_view).performClick();
        // Saving in the viewer keeps the new logo instead of deleting it.
        answer(agents, ImageActivity.class, R.id.save_button);

        type(agents, R.id.mailbox, "4321");
        agents.findViewById(R.id.update_button).performClick();
        // The update is sent asynchronously, so the test polls the server until the new mailbox
        // value arrives.
        TestSupport.waitFor("the profile saved", () -> "4321".equals(server.agentProfile(EMAIL).get("mailbox")));
        // The server stores an uploaded logo under a name ending in "-" plus the file's name; for
        // example, a name ending in "-gallerylogo.jpg" shows that this file was uploaded.
        assertTrue(server.agentProfile(EMAIL).get("logo").endsWith("-" + logo.getName()));
    }

    @Test
    public void aLogoFromAnAppThatGivesNoFilePathStillShows() {
        HomeAgentsActivity agents = TestSupport.loginAgent(EMAIL, PASSWORD);
        menu(agents, 1);
        waitForScreen(agents, FragmentUpdateProfile.class);
        agents.findViewById(R.id.photo_image_view).performClick();
        answer(agents, ImageActivity.class, R.id.delete_button);
        agents.findViewById(R.id.add_logo_button).performClick();
        pick(1);
        // Only the entry's last segment is kept, so the same image can be reached under a
        // different authority.
        String entry = TestSupport.galleryUri(AgentArea.jpeg("nopathlogo.jpg")).getLastPathSegment();
        // Registers NoPathFiles for the authority used below, so content resolution of that URI
        // goes to its empty query.
        Robolectric.setupContentProvider(NoPathFiles.class, "com.example.files");
        // The URI names the same entry, but through a provider that gives no file path, so the app
        // must read the image another way.
        Intent picked = new Intent().setData(Uri.parse("content://com.example.files/" + entry));
        shadowOf(agents).receiveResult(shadowOf(agents).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        ImageView logo = (ImageView) agents.findViewById(R.id.photo_image_view);
        // Passes only once the image view holds a drawable that is not a ColorDrawable, meaning
        // actual image content was loaded.
        TestSupport.waitFor("the logo", () -> logo.getDrawable() != null && !(logo.getDrawable() instanceof ColorDrawable));
    }

    /** A files app whose entries have no path in the DATA column: its query answers no row. */
    public static class NoPathFiles extends TestSupport.Gallery {

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has the DATA column but zero rows, so any lookup of a file path finds
            // nothing; the other provider methods come from TestSupport.Gallery.
            return new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        }
    }

    @Test
    public void historyShowsAnAfternoonFaxAndItsDocuments() throws Exception {
        // The JVM's default zone is changed below; this value restores it in the finally block.
        TimeZone zone = TimeZone.getDefault();
        // The agent's clock, and the server's, reads 15 o'clock.
        int offset = Math.floorMod(15 - LocalTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
        // Worked example: at 9 UTC, floorMod(15 - 9 + 12, 24) - 12 = 6, so UTC+6 reads 15; at 20
        // UTC, floorMod(7, 24) - 12 = -5, and 20 - 5 = 15. The result stays within -12..+11.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)));
        try {
            HomeAgentsActivity agents = TestSupport.loginAgent(EMAIL, PASSWORD);
            // System.nanoTime makes the receiver unique, so the search below can single out this
            // fax among sends from other tests.
            String receiver = "History " + System.nanoTime();
            AgentArea.sendFax(agents, receiver);
            List<Map<String, String>> history = TestSupport.server().actionHistory(EMAIL);
            // The last history entry is the fax just sent; its send_date is later cut into day,
            // month, year and time by character position.
            String sent = history.get(history.size() - 1).get("send_date");

            menu(agents, 2);
            waitForScreen(agents, HistoryFragment.class);
            RecyclerView list = (RecyclerView) agents.findViewById(R.id.recycler);
            // The list is filled asynchronously; matching the server's count shows every action
            // was loaded.
            TestSupport.waitFor("the history", () -> list.getAdapter().getItemCount() == history.size());
            // The search keeps the receiver names that begin with what is typed.
            EditText search = (EditText) agents.findViewById(R.id.search_view);
            // Dropping the first letter leaves text that is inside the name but not at its start,
            // so an empty list proves the search matches prefixes only.
            search.setText(receiver.substring(1));
            TestSupport.waitFor("no name beginning so", () -> list.getAdapter().getItemCount() == 0);
            search.setText("");
            // Clearing the search restores the full list and shows the hint again.
            TestSupport.waitFor("the whole history", () -> list.getAdapter().getItemCount() == history.size());
            assertEquals(View.VISIBLE, agents.findViewById(R.id.search_hint_text).getVisibility());
            search.setText(receiver);
            // The child count is also checked, so that the single row has been laid out before its
            // views are read.
            TestSupport.waitFor("the sent fax alone", () -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
            View row = list.getChildAt(0);
            assertEquals(receiver, ((TextView) row.findViewById(R.id.name_textview)).getText().toString());
            assertEquals(agents.getString(R.string.type_fax_email), ((TextView) row.findViewById(R.id.type_textview)).getText().toString());
            TextView status = (TextView) row.findViewById(R.id.status);
            assertEquals(agents.getString(R.string.status_success), status.getText().toString());
            // The status colour is checked through the background's ColorDrawable, next to the
            // status text.
            assertEquals(agents.getResources().getColor(R.color.colorStatusSuccess), ((ColorDrawable) status.getBackground()).getColor());

            row.performClick();
            ImageView preview = (ImageView) agents.findViewById(R.id.doc);
            // Waits until the details card shows a loaded preview and the latest dialog has
            // closed, so the date fields below are filled.
            TestSupport.waitFor("the item's details", () -> preview.isShown() && preview.getDrawable() != null && !ShadowDialog.getLatestDialog().isShowing());
            // The date appears as day.month.two-digit-year, taken from characters 8-9, 5-6 and 2-3
            // of send_date.
            assertEquals(sent.substring(8, 10) + "." + sent.substring(5, 7) + "." + sent.substring(2, 4), text(agents, R.id.sent_to_customer_date));
            // Characters 11-15 of send_date are the hours and minutes shown on the card.
            assertEquals(sent.substring(11, 16), text(agents, R.id.sent_to_customer_time));

            preview.performClick();
            ShowDocumentsActivity documents = answer(agents, ShowDocumentsActivity.class, R.id.close_button);
            // The fax carried one page, so the pager holds one page and no delete button is
            // offered in this view.
            assertEquals(1, ((ViewPager) documents.findViewById(R.id.documents_pager)).getAdapter().getCount());
            assertEquals(View.GONE, documents.findViewById(R.id.delete_button).getVisibility());
            assertTrue(documents.isFinishing());
            // The first back press only closes the details card; the second one leaves the history
            // for the start screen.
            agents.onBackPressed();
            TestSupport.waitFor("the list again", () -> agents.findViewById(R.id.card_history_item).getVisibility() == View.GONE);
            agents.onBackPressed();
            waitForScreen(agents, StartAgentFragment.class);
        } finally {
            // Restored even when an assertion fails, so later tests run in the machine's own zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void paymentHistoryShowsTheFaxCountsAfterASendAndThePayments() throws Exception {
        HomeAgentsActivity agents = TestSupport.loginAgent(EMAIL, PASSWORD);
        // Sending first makes the counters include at least one fax sent in this session.
        AgentArea.sendFax(agents, "Payments " + System.nanoTime());
        // Read after the send, so the counters match what the screen should show.
        Map<String, String> profile = TestSupport.server().agentProfile(EMAIL);
        menu(agents, 3);
        waitForScreen(agents, PaymentHistoryFragment.class);
        RecyclerView list = (RecyclerView) agents.findViewById(R.id.recycler);
        // The server answers this agent with two payments; the wait also ensures both rows are
        // laid out.
        TestSupport.waitFor("the payments", () -> list.getChildCount() == 2);
        assertEquals(profile.get("faxes_sent"), text(agents, R.id.sent_documents_text_view));
        assertEquals(profile.get("faxes_total"), text(agents, R.id.all_documents_text_view));
        // Ten steps, as many lit as the share of faxes sent.
        double share = Double.parseDouble(profile.get("faxes_sent")) / Double.parseDouble(profile.get("faxes_total"));
        // Worked example: 3 sent of 10 gives 0.3 and 3 lit steps; 7 of 20 gives 0.35, which
        // Math.round lifts to 4.
        assertEquals(Math.round(share * 10), ((CustomProgress) agents.findViewById(R.id.progress_bar)).getProgress());
        View first = list.getChildAt(0);
        assertEquals("INV-1001", ((TextView) first.findViewById(R.id.invoice_id_textview)).getText().toString());
        assertEquals("5.01.18", ((TextView) first.findViewById(R.id.date)).getText().toString());
        // Only the start of the price is checked, because the text continues after the amount.
        assertTrue(((TextView) first.findViewById(R.id.price_textview)).getText().toString().startsWith("99 "));
    }

    @Test
    public void historiesTheServerFailsEndTheWaitWithoutLoggingInAgain() {
        HomeAgentsActivity agents = TestSupport.loginAgent(EMAIL, PASSWORD);
        // An unchanged token afterwards shows that the failed requests did not lead to a new
        // login.
        String token = Token.getInstance().getToken();
        openWhileFailing(agents, 2, HistoryFragment.class, "profile/action-history/{token}");
        assertEquals(token, Token.getInstance().getToken());
        openWhileFailing(agents, 3, PaymentHistoryFragment.class, "payment/history/{token}");
        assertEquals(token, Token.getInstance().getToken());
    }

    /** Opens the menu's screen while its endpoint answers a server error; waits for the app to settle. */
    private static void openWhileFailing(HomeAgentsActivity agents, int item, Class<? extends Fragment> screen, String endpoint) {
        PolicyServer server = TestSupport.server();
        // From here the named endpoint answers 500; the finally block sets it back to 0, so a
        // failing wait cannot leave it broken for later steps.
        server.fail(endpoint, 500);
        try {
            menu(agents, item);
            waitForScreen(agents, screen);
            // All responses, including the errors, must be handled before the dialog is checked,
            // or a progress dialog could still be open for a reason other than the error.
            settle();
        } finally {
            server.fail(endpoint, 0);
        }
        // No dialog left showing means the app stopped waiting after the error.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Lets the main looper run until no request is left and every answer is handled. */
    private static void settle() {
        // The app's shared OkHttp client; its dispatcher counts the requests still in flight or
        // queued.
        Dispatcher calls = WebService.okHttpClient.dispatcher();
        TestSupport.waitFor("the server's answers", () -> {
            // Counted before the looper runs: handling an answer can start another request, so
            // success needs no calls both before and after the idle.
            boolean answered = calls.runningCallsCount() + calls.queuedCallsCount() == 0;
            shadowOf(Looper.getMainLooper()).idle();
            return answered && calls.runningCallsCount() + calls.queuedCallsCount() == 0;
        });
    }

    @Test
    public void contactUsSendsAMessage() {
        PolicyServer server = TestSupport.server();
        HomeAgentsActivity agents = TestSupport.loginAgent(EMAIL, PASSWORD);
        Map<String, String> profile = server.agentProfile(EMAIL);
        menu(agents, 4);
        // Builds the contact screen from the intent the menu started.
        ContactUsActivity first = AgentArea.contactUs(agents);
        // The form is prefilled from the agent's profile and login email.
        assertEquals(profile.get("first_name") + " " + profile.get("second_name"), text(first, R.id.full_name));
        assertEquals(EMAIL, text(first, R.id.email));
        assertEquals(profile.get("phone"), text(first, R.id.phone_number));
        String message = "Please call me " + System.nanoTime();
        type(first, R.id.subject, "Package");
        type(first, R.id.message, message);
        // A rotation: the screen is built again from the state the first one saved, each field
        // with its own text.
        Bundle state = new Bundle();
        // Saves the first screen's state as the system would before a rotation.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(first, state);
        ActivityController<ContactUsActivity> again = Robolectric.buildActivity(ContactUsActivity.class, first.getIntent());
        // Focus is set for the same reason as in AgentArea.contactUs, this time on the rebuilt
        // screen.
        shadowOf(again.get()).setCurrentFocus(new View(first));
        // setup(state) rebuilds the screen from the saved bundle, as after a rotation.
        ContactUsActivity contact = again.setup(state).get();
        assertEquals(EMAIL, text(contact, R.id.email));
        assertEquals("Package", text(contact, R.id.subject));
        server.fail("contact-us", 500); // the first try fails, and says so
        // The finally block turns the failure off again even if the dialog never appears.
        try {
            contact.findViewById(R.id.send_message_button).performClick();
            // The result is shown in a dialog, so the test polls its message until the failure
            // text appears.
            TestSupport.waitFor("the not sent dialog", () -> contact.getString(R.string.contact_us_not_sent).equals(dialogMessage()));
        } finally {
            server.fail("contact-us", 0);
        }
        // The endpoint works again, so the same form is sent a second time.
        contact.findViewById(R.id.send_message_button).performClick();
        TestSupport.waitFor("the all good dialog", () -> contact.getString(R.string.contact_us_all_good).equals(dialogMessage()));
        boolean received = false;
        for (Map<String, String> m : server.contactMessages()) {
            // Any stored message matching all three fields counts; the nanoTime suffix keeps
            // messages from other runs from matching.
            received |= message.equals(m.get("message")) && EMAIL.equals(m.get("email")) && "Package".equals(m.get("subject"));
        }
        assertTrue(received);
    }

    @Test
    public void termsOfUseOpenAndClose() {
        HomeAgentsActivity agents = TestSupport.loginAgent(EMAIL, PASSWORD);
        menu(agents, 5);
        Intent intent = shadowOf(agents).getNextStartedActivity();
        // Opened from the menu, the intent carries no margin extra.
        assertFalse(intent.hasExtra(TermsOfUseActivity.KEY_MARGIN));
        TermsOfUseActivity terms = Robolectric.buildActivity(TermsOfUseActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, terms.findViewById(R.id.pdf_button).getVisibility());
        terms.findViewById(R.id.pdf_button).performClick();
        // The pdf button closes the terms screen.
        assertTrue(terms.isFinishing());
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToTheStart() {
        PolicyServer server = TestSupport.server();
        HomeAgentsActivity agents = TestSupport.loginAgent(EMAIL, PASSWORD);
        String token = Token.getInstance().getToken();
        // Before logout, the server maps the token to this agent.
        assertEquals(EMAIL, server.agentForToken(token));
        menu(agents, 6);
        // Logout finishes the agent area asynchronously, so the test waits for it.
        TestSupport.waitFor("the agent area to close", agents::isFinishing);
        assertEquals("", server.agentForToken(token));
        assertEquals("", BitulPreferenceManager.getInstance().getEmail());
        // After logout, the old token no longer leads to the agent, the saved email is emptied,
        // and the next screen started is HomeActivity.
        assertEquals(HomeActivity.class.getName(), shadowOf(agents).getNextStartedActivity().getComponent().getClassName());
    }
}
