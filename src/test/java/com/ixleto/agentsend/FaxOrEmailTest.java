/*
 * Robolectric tests that log an agent in against a PolicyServer and drive the fax-or-e-mail form,
 * which is item 2 of the fax agent spinner. Picks answers the camera, gallery, document picker and
 * viewer requests that the form starts. Each test waits for the start screen before it reads what
 * the server stored for the last document id.
 */
package com.ixleto.agentsend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.ixleto.R;
import com.ixleto.TestSupport;
import com.ixleto.activity.HomeAgentsActivity;
import com.ixleto.activity.ShowDocumentsActivity;
import com.ixleto.fragment.FaxAgentSendFaxFragment;
import com.ixleto.fragment.StartAgentFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

import policyserver.PolicyServer;

/**
 * Fax or e-mail of photos: a camera shot kept, then reviewed again and deleted in the viewer, and
 * a gallery pick kept; only the kept pick reaches the server. A PDF from the document picker is
 * faxed as it is.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaxOrEmailTest {

    @Test
    public void photosKeptInTheViewerAreFaxed() {
        PolicyServer server = TestSupport.server();
        HomeAgentsActivity agents = TestSupport.loginAgent("agent@example.com", "agent1234");
        // Grants the camera and storage permissions and registers a camera for
        // ACTION_IMAGE_CAPTURE, so choosing the camera item finds an app to start.
        Picks.install();
        Ui.tap(agents, R.id.fax_send_icon);
        Ui.pick(agents, R.id.fax_agent_spinner, 2);
        TestSupport.waitFor("the fax form", () -> Ui.screen(agents) instanceof FaxAgentSendFaxFragment);

        // An empty send shows the required-fields dialog and flags customer_name; the dialog is
        // dismissed so the next dialog lookup finds a new one.
        Ui.tap(agents, R.id.send_data);
        assertEquals(agents.getString(R.string.required_all_fields), Ui.dialogText());
        assertTrue(Ui.showsError(agents, R.id.customer_name));
        Ui.dialog().dismiss();

        Ui.tap(agents, R.id.photo_form);
        // Item 0 is the camera; shoot writes a 400 by 600 blue JPEG where the app's EXTRA_OUTPUT
        // points and answers RESULT_OK.
        Picks.choose(0);
        Picks.shoot(agents, 400, 600);
        // open fails unless the next activity started for a result is ShowDocumentsActivity, then
        // builds the viewer from that same intent.
        ShowDocumentsActivity viewer = Picks.open(agents, ShowDocumentsActivity.class).get();
        viewer.findViewById(R.id.save_button).performClick();
        // Consumes the viewer's request and hands its result code and intent back to the form.
        Picks.answer(agents, viewer);

        Ui.tap(agents, R.id.change_photo_button);
        viewer = Picks.open(agents, ShowDocumentsActivity.class).get();
        ViewPager pages = (ViewPager) viewer.findViewById(R.id.documents_pager);
        // Reopening from change_photo_button must show exactly the one shot just kept.
        assertEquals("the kept shot", 1, pages.getAdapter().getCount());
        Ui.waitForImages(pages);
        viewer.findViewById(R.id.delete_button).performClick();
        Picks.answer(agents, viewer);
        // Deleting the only page leaves nothing picked, so the photo_form button is shown again.
        assertTrue(agents.findViewById(R.id.photo_form).isShown());

        Ui.tap(agents, R.id.photo_form);
        // Item 1 is the gallery; the returned file's name is kept to match the stored path later.
        Picks.choose(1);
        String picked = Picks.gallery(agents, 300, 300).getName();
        viewer = Picks.open(agents, ShowDocumentsActivity.class).get();
        pages = (ViewPager) viewer.findViewById(R.id.documents_pager);
        // One page, the pick, shows the deleted shot did not linger in the viewer.
        assertEquals("the pick alone", 1, pages.getAdapter().getCount());
        Ui.waitForImages(pages);
        viewer.findViewById(R.id.save_button).performClick();
        Picks.answer(agents, viewer);

        Ui.type(agents, R.id.customer_name, "Noa Katz");
        Ui.type(agents, R.id.phone_number, "035551234");
        Ui.type(agents, R.id.email, "noa@example.com");
        Ui.tap(agents, R.id.send_data);
        TestSupport.waitFor("the start screen", () -> Ui.screen(agents) instanceof StartAgentFragment);

        Map<String, String> fax = server.documentFields(server.lastDocumentId());
        assertEquals("Noa Katz", fax.get("name"));
        assertEquals("noa@example.com", fax.get("email"));
        assertEquals("035551234", fax.get("phone"));
        // Only files[0] exists, and it ends with the gallery file's name, so the deleted shot
        // never went out.
        assertTrue(fax.get("files[0]"), fax.get("files[0]").endsWith(picked));
        assertFalse(fax.containsKey("files[1]"));
    }

    @Test
    public void aPdfFromTheDocumentPickerIsFaxed() {
        PolicyServer server = TestSupport.server();
        HomeAgentsActivity agents = TestSupport.loginAgent("agent@example.com", "agent1234");
        Picks.install();
        Ui.tap(agents, R.id.fax_send_icon);
        Ui.pick(agents, R.id.fax_agent_spinner, 2);
        TestSupport.waitFor("the fax form", () -> Ui.screen(agents) instanceof FaxAgentSendFaxFragment);
        Ui.type(agents, R.id.customer_name, "Noa Katz");
        Ui.type(agents, R.id.email, "noa@example.com");
        Ui.tap(agents, R.id.photo_form);
        Picks.choose(2);
        // The content flag makes Picks answer with a galleryUri instead of a file Uri; the
        // two-page PDF is written as letter2.pdf.
        String letter = Picks.pdf(agents, 2, true).getName();
        // The id taken before the send lets the assertion prove that a new document was stored.
        int before = server.lastDocumentId();
        Ui.tap(agents, R.id.send_data);
        TestSupport.waitFor("the start screen", () -> Ui.screen(agents) instanceof StartAgentFragment);
        assertTrue("sent", server.lastDocumentId() > before);
        String file = server.documentFields(server.lastDocumentId()).get("files[0]");
        assertTrue(file, file.endsWith(letter));
    }
}
