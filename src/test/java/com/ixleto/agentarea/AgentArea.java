package com.ixleto.agentarea;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixleto.R;
import com.ixleto.TestSupport;
import com.ixleto.activity.ContactUsActivity;
import com.ixleto.activity.HomeAgentsActivity;
import com.ixleto.activity.ShowDocumentsActivity;
import com.ixleto.custom.FloatLabel;
import com.ixleto.fragment.FaxAgentFragment;
import com.ixleto.fragment.FaxAgentSendFaxFragment;
import com.ixleto.fragment.StartAgentFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * What a user does in the agent area, for the tests of this package.
 */
final class AgentArea {

    static final String EMAIL = "agent@example.com";
    static final String PASSWORD = "agent1234";

    private AgentArea() {
    }

    /** Opens the menu and picks the item of R.array.agent_menu at the index. */
    static void menu(HomeAgentsActivity agents, int item) {
        agents.findViewById(R.id.agent_menu_button).performClick();
        pick(item);
    }

    /** Picks an item of the list dialog on screen. */
    static void pick(int item) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = ((AlertDialog) dialog).getListView();
        list.performItemClick(null, item, item);
    }

    /** The message of the dialog on screen, "" when none is showing. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    static Fragment screen(HomeAgentsActivity agents) {
        return agents.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Waits until the screen of the class fills the agent area. */
    static void waitForScreen(final HomeAgentsActivity agents, final Class<? extends Fragment> type) {
        TestSupport.waitFor(type.getSimpleName(), () -> type.isInstance(screen(agents)) && screen(agents).getView() != null);
    }

    static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view instanceof FloatLabel ? ((FloatLabel) view).getEditText().getText().toString()
                : ((TextView) view).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((FloatLabel) activity.findViewById(id)).getEditText().setText(text);
    }

    /** The contact screen the menu started. */
    static ContactUsActivity contactUs(HomeAgentsActivity agents) {
        ActivityController<ContactUsActivity> contact = Robolectric.buildActivity(ContactUsActivity.class,
                shadowOf(agents).getNextStartedActivity());
        // Robolectric's getCurrentFocus() answers only what a test set; on a device the prefilled
        // phone field holds the focus that onCreate clears.
        shadowOf(contact.get()).setCurrentFocus(new View(RuntimeEnvironment.getApplication()));
        return contact.setup().get();
    }

    /**
     * Runs the activity the host started for a result, taps the button there and hands what it
     * answered back to the host.
     */
    static <T extends Activity> T answer(Activity host, Class<T> type, int button) {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        if (started == null || !started.intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("no " + type.getSimpleName() + " was started");
        }
        T activity = Robolectric.buildActivity(type, started.intent).setup().get();
        activity.findViewById(button).performClick();
        shadowOf(host).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        return activity;
    }

    /** Faxes a photo from the gallery to the receiver, and waits for the start screen after it. */
    static void sendFax(HomeAgentsActivity agents, String receiver) throws Exception {
        waitForScreen(agents, StartAgentFragment.class);
        agents.findViewById(R.id.fax_send_icon).performClick();
        waitForScreen(agents, FaxAgentFragment.class);
        ((Spinner) agents.findViewById(R.id.fax_agent_spinner)).setSelection(2);
        waitForScreen(agents, FaxAgentSendFaxFragment.class);
        agents.findViewById(R.id.photo_form).performClick();
        pick(1);
        Intent picked = new Intent().setData(TestSupport.galleryUri(jpeg("faxpage.jpg")));
        shadowOf(agents).receiveResult(shadowOf(agents).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        answer(agents, ShowDocumentsActivity.class, R.id.save_button);
        type(agents, R.id.customer_name, receiver);
        type(agents, R.id.phone_number, "0351234567");
        type(agents, R.id.email, "office@example.com");
        agents.findViewById(R.id.send_data).performClick();
        TestSupport.waitFor("the start screen after the send", () -> screen(agents) instanceof StartAgentFragment);
    }

    /** A real JPEG file. */
    static File jpeg(String name) {
        return TestSupport.jpeg(new File(System.getProperty("java.io.tmpdir"), name), 40, 30, 0xff3366cc);
    }

}
