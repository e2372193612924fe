/*
 * One Robolectric test of the send-for-signature form. Sending with no document shows the required
 * dialog, and sending before any page is marked shows the signature alert; in neither case does a
 * send begin. A two-page PDF is then marked page by page in SignaturesActivity and sent. The test
 * checks each page's mark coordinates and the page image the server stored.
 */
package com.ixleto.agentsend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.ixleto.R;
import com.ixleto.TestSupport;
import com.ixleto.activity.HomeAgentsActivity;
import com.ixleto.activity.SignaturesActivity;
import com.ixleto.fragment.SignatureSendFragment;
import com.ixleto.fragment.StartAgentFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.Map;

import javax.imageio.ImageIO;

import policyserver.PolicyServer;

/**
 * Documents sent for signature: a two-page PDF from the document picker becomes two pages to
 * mark; unmarked, the app asks for a mark; marked, the pages and the marks' places go to the
 * server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendForSignatureTest {

    @Test
    public void markedPdfPagesAreSentForSignature() throws IOException {
        PolicyServer server = TestSupport.server();
        HomeAgentsActivity agents = TestSupport.loginAgent("agent@example.com", "agent1234");
        Picks.install();
        Ui.tap(agents, R.id.send_to_sign);
        assertTrue(Ui.screen(agents) instanceof SignatureSendFragment);
        Ui.type(agents, R.id.customer_name, "Noa Katz");
        Ui.type(agents, R.id.phone_number, "0541112233");
        Ui.type(agents, R.id.email, "noa@example.com");
        Ui.tap(agents, R.id.send_data);
        assertEquals("no document", agents.getString(R.string.required_all_fields), Ui.dialogText());
        Ui.dialog().dismiss();
        // waiting stays false, so the refused send started no request.
        assertFalse("nothing is being sent", Ui.waiting());

        Ui.tap(agents, R.id.photo_form);
        Picks.choose(2);
        // Two pages, given as a content Uri from the document picker.
        Picks.pdf(agents, 2, true);
        Ui.tap(agents, R.id.send_data);
        // Sending before any mark brings up alert_signature; its cancel button closes it without a
        // send.
        assertTrue("no mark yet", Ui.dialogShows(R.string.alert_signature));
        Ui.dialog().findViewById(R.id.cancel).performClick();
        assertFalse("nothing is being sent", Ui.waiting());

        Ui.tap(agents, R.id.change_photo_button);
        SignaturesActivity marks = Picks.open(agents, SignaturesActivity.class).get();
        ViewPager pages = (ViewPager) marks.findViewById(R.id.pager);
        // The pager holds one page for each PDF page, 2 here.
        assertEquals("a page each", 2, pages.getAdapter().getCount());
        // The rendered page images are waited for before marking.
        Ui.waitForImages(pages);
        Ui.mark(marks, pages, 0);
        Ui.mark(marks, pages, 1);
        marks.findViewById(R.id.save_photo_button).performClick();
        Picks.answer(agents, marks);
        Ui.tap(agents, R.id.send_data);
        TestSupport.waitFor("the start screen", () -> Ui.screen(agents) instanceof StartAgentFragment);

        Map<String, String> sent = server.documentFields(server.lastDocumentId());
        assertEquals("noa@example.com", sent.get("email"));
        for (int page = 0; page < 2; page++) {
            // location[page][0][0] and [0][1] are the two coordinates of each page's first mark.
            assertNotNull(sent.get("location[" + page + "][0][0]"));
            assertNotNull(sent.get("location[" + page + "][0][1]"));
            // documents[page] is a URL, and the test downloads the image from it with ImageIO.
            BufferedImage image = ImageIO.read(new URL(sent.get("documents[" + page + "]")));
            // A4 is 595 by 842 points, a ratio of about 1.415; the stored page must match within
            // 0.02.
            assertEquals("an A4 page", 842f / 595, (float) image.getHeight() / image.getWidth(), 0.02);
            // Pixel (2,2) must be opaque white; the PDF's text starts at (72,700), far from that
            // corner.
            assertEquals("the page is white", 0xffffffff, image.getRGB(2, 2));
        }
    }
}
