/*
 * Robolectric tests of the insurer fax form, item 1 of the fax agent spinner. The first test
 * checks validation, sends a document-picker PDF and then a gallery photo to a second company, and
 * checks where each fax went. It also checks that a back press on the start screen finishes the
 * activity. The second test delivers a camera refusal and checks that no capture intent was
 * started.
 */
package com.ixleto.agentsend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.widget.Spinner;

import com.ixleto.R;
import com.ixleto.TestSupport;
import com.ixleto.activity.HomeAgentsActivity;
import com.ixleto.activity.ShowDocumentsActivity;
import com.ixleto.fragment.FaxAgentInsuranceCompany;
import com.ixleto.fragment.StartAgentFragment;
import com.ixleto.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import policyserver.PolicyServer;

/**
 * Fax to an insurer: company, department and insurance type chosen, a PDF attached from the
 * document picker; it goes to that type's e-mail and phone, and one start screen follows. A
 * second fax from the same form sends its own photo, and back on the start screen then leaves. A
 * refused camera stays shut.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaxToInsurerTest {

    @Test
    public void pdfThenAPhotoGoToTheInsuranceTypesAddresses() {
        PolicyServer server = TestSupport.server();
        HomeAgentsActivity agents = TestSupport.loginAgent("agent@example.com", "agent1234");
        Picks.install();
        Ui.tap(agents, R.id.fax_send_icon);
        Ui.pick(agents, R.id.fax_agent_spinner, 1);
        TestSupport.waitFor("the insurer form", () -> Ui.screen(agents) instanceof FaxAgentInsuranceCompany);
        // With nothing chosen, the required dialog shows and the line_insurance background turns
        // colorRed; the cast expects a plain ColorDrawable background.
        Ui.tap(agents, R.id.submit_fax_sending);
        assertEquals("nothing chosen", agents.getString(R.string.required_all_fields), Ui.dialogText());
        assertEquals(ContextCompat.getColor(agents, R.color.colorRed),
                ((ColorDrawable) agents.findViewById(R.id.line_insurance).getBackground()).getColor());
        Ui.dialog().dismiss();

        // Company, department and type are each set to item 1; the e-mail and phone expected below
        // belong to this choice.
        Ui.pick(agents, R.id.insurance_company, 1);
        Ui.pick(agents, R.id.departament, 1);
        Ui.pick(agents, R.id.insurance_type_agent, 1);
        Ui.tap(agents, R.id.photo_form);
        Picks.choose(2);
        String letter = Picks.pdf(agents, 3, true).getName();
        // The company's label is read before sending, because the fax's name field must equal it.
        String company = ((Spinner) agents.findViewById(R.id.insurance_company)).getSelectedItem().toString();
        // The back stack size is recorded so the wait can demand exactly one added entry.
        int entries = agents.getSupportFragmentManager().getBackStackEntryCount();
        Ui.tap(agents, R.id.submit_fax_sending);
        // The form ends its request with one start screen, shown on the main thread.
        TestSupport.waitFor("the start screen", () -> agents.getSupportFragmentManager().getBackStackEntryCount() == entries + 1
                && Ui.screen(agents) instanceof StartAgentFragment);
        // Settling runs any late main-thread work; a second start screen pushed after the first
        // would make the count entries + 2 and fail here.
        Ui.settle();
        assertEquals("one start screen", entries + 1, agents.getSupportFragmentManager().getBackStackEntryCount());

        Map<String, String> fax = server.documentFields(server.lastDocumentId());
        // name carries the company label, while email and phone are the fixed values expected for
        // the chosen insurance type.
        assertEquals(company, fax.get("name"));
        assertEquals("risk@alpha.example", fax.get("email"));
        assertEquals("03-5550111", fax.get("phone"));
        assertTrue(fax.get("files[0]"), fax.get("files[0]").endsWith(letter));

        // The same form again, with a photo to another insurer.
        Ui.tap(agents, R.id.fax_send_icon);
        // The same spinner item reopens the insurer form for a second fax.
        Ui.pick(agents, R.id.fax_agent_spinner, 1);
        TestSupport.waitFor("the insurer form again", () -> Ui.screen(agents) instanceof FaxAgentInsuranceCompany);
        // Company 2 this time, so the different expected e-mail shows the address follows the new
        // choice.
        Ui.pick(agents, R.id.insurance_company, 2);
        Ui.pick(agents, R.id.departament, 1);
        Ui.pick(agents, R.id.insurance_type_agent, 1);
        Ui.tap(agents, R.id.photo_form);
        Picks.choose(1);
        String photo = Picks.gallery(agents, 300, 300).getName();
        ShowDocumentsActivity viewer = Picks.open(agents, ShowDocumentsActivity.class).get();
        viewer.findViewById(R.id.save_button).performClick();
        Picks.answer(agents, viewer);
        Ui.tap(agents, R.id.submit_fax_sending);
        TestSupport.waitFor("the start screen again", () -> Ui.screen(agents) instanceof StartAgentFragment);
        fax = server.documentFields(server.lastDocumentId());
        assertEquals("full@beta.example", fax.get("email"));
        assertTrue(fax.get("files[0]"), fax.get("files[0]").endsWith(photo));
        // No files[1]: the first fax's PDF is not carried into the second fax.
        assertFalse(fax.containsKey("files[1]"));

        // Back on the start screen leaves the agent area.
        agents.onBackPressed();
        assertTrue(agents.isFinishing());
    }

    @Test
    public void aRefusedCameraStaysShut() {
        TestSupport.server();
        HomeAgentsActivity agents = TestSupport.loginAgent("agent@example.com", "agent1234");
        Picks.install();
        // This comes after install, which granted the camera, so the permission is revoked again
        // for this test.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Ui.tap(agents, R.id.fax_send_icon);
        Ui.pick(agents, R.id.fax_agent_spinner, 1);
        TestSupport.waitFor("the insurer form", () -> Ui.screen(agents) instanceof FaxAgentInsuranceCompany);
        Ui.tap(agents, R.id.photo_form);
        Picks.choose(0);
        // Results pair with Util.perms by position: the first is denied and the other two granted.
        int[] refused = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // Delivers the result straight to the activity with the fragment's request code, as the
        // system would after the permission dialog.
        agents.onRequestPermissionsResult(FaxAgentInsuranceCompany.REQUEST_ALL_PERMISSIONS, Util.perms, refused);
        Ui.idle();
        // Drains every recorded start-for-result and checks that none is an image capture; an
        // empty queue passes too.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(agents).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals("no camera", MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        }
    }
}
