/*
 * Robolectric tests of the price-offer flow: an offer details card with a start date, then the
 * client's card, then a save. The details and client helpers fill both cards with the same inputs
 * in each test. The first test checks the stored offer's fields and the agent's last
 * action-history entry. The second makes the save route return 500 and checks that the send-again
 * dialog's positive button stores the client's data on the same offer id.
 */
package com.ixleto.agentsend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import com.ixleto.R;
import com.ixleto.TestSupport;
import com.ixleto.activity.HomeAgentsActivity;
import com.ixleto.fragment.FragmentAgentDetailPrice;
import com.ixleto.fragment.StartAgentFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import policyserver.PolicyServer;

/**
 * Price offer: the offer's details with its start date, then the client's; it is saved and sent,
 * with the start date the picker showed and the insurance amount typed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PriceOfferTest {

    @Test
    public void offerIsSavedAndSent() {
        PolicyServer server = TestSupport.server();
        HomeAgentsActivity agents = TestSupport.loginAgent("agent@example.com", "agent1234");
        Ui.tap(agents, R.id.detail_price_icon);
        // The price screen is shown as soon as the tap returns, so no wait is needed.
        assertTrue(Ui.screen(agents) instanceof FragmentAgentDetailPrice);
        details(agents);
        Ui.tap(agents, R.id.next_button);
        // With no start date, Next shows the required dialog and turns view_data_line red.
        assertEquals("no start date", agents.getString(R.string.required_all_fields), Ui.dialogText());
        assertEquals(ContextCompat.getColor(agents, R.color.colorRed),
                ((ColorDrawable) agents.findViewById(R.id.view_data_line).getBackground()).getColor());
        Ui.dialog().dismiss();

        Ui.tap(agents, R.id.start_date);
        Calendar start = Calendar.getInstance();
        // Two months ahead, day 15, keeps the date in the future; Calendar rolls the year, so
        // November plus two becomes January of the next year.
        start.add(Calendar.MONTH, 2);
        ((DatePicker) agents.findViewById(R.id.date_picker)).updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), 15);
        Ui.tap(agents, R.id.date_picker_button1);
        // birthday_text shows the date as d/m/y; split on "/" gives three parts, and
        // beginning_date must be y-m-d made from them.
        String[] shown = ((TextView) agents.findViewById(R.id.birthday_text)).getText().toString().split("/");
        Ui.tap(agents, R.id.next_button);
        TestSupport.waitFor("the client's card", () -> agents.findViewById(R.id.agent_personal_information).isShown());
        // The offer already has an id once the client card shows; the final save must fill that
        // same document.
        int id = server.lastDocumentId();

        client(agents);
        Ui.tap(agents, R.id.next_button2);
        TestSupport.waitFor("the start screen", () -> Ui.screen(agents) instanceof StartAgentFragment);

        Map<String, String> offer = server.documentFields(id);
        assertEquals(shown[2] + "-" + shown[1] + "-" + shown[0], offer.get("beginning_date"));
        // March 7 is picked with the zero-based Calendar.MARCH (2), yet it is stored as 1985-3-7,
        // with a one-based month and no leading zeros.
        assertEquals("1985-3-7", offer.get("birth_date"));
        assertEquals("noa@example.com", offer.get("mail"));
        assertEquals("500000", offer.get("insurance_amount"));
        List<Map<String, String>> history = server.actionHistory("agent@example.com");
        // The newest history entry must point at this offer with type "4".
        Map<String, String> sent = history.get(history.size() - 1);
        assertEquals(String.valueOf(id), sent.get("document_id"));
        assertEquals("4", sent.get("type"));
    }

    @Test
    public void aSaveTheServerFailsAsksToSendAgain() {
        PolicyServer server = TestSupport.server();
        HomeAgentsActivity agents = TestSupport.loginAgent("agent@example.com", "agent1234");
        Ui.tap(agents, R.id.detail_price_icon);
        details(agents);
        Ui.tap(agents, R.id.start_date);
        // The picker is confirmed at its default date, which is enough to pass the start-date
        // check.
        Ui.tap(agents, R.id.date_picker_button1);
        Ui.tap(agents, R.id.next_button);
        TestSupport.waitFor("the client's card", () -> agents.findViewById(R.id.agent_personal_information).isShown());
        int id = server.lastDocumentId();
        client(agents);
        // The save route answers 500; the finally block passes 0 before the retry, even if the
        // wait fails, so the resend can succeed.
        server.fail("agent/price-offer/save/{id}/{token}", 500);
        try {
            Ui.tap(agents, R.id.next_button2);
            TestSupport.waitFor("the send-again dialog", () -> Ui.dialogShows(R.string.error_sending_the_fax_please_try_again));
        } finally {
            server.fail("agent/price-offer/save/{id}/{token}", 0);
        }
        ((AlertDialog) Ui.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("the start screen", () -> Ui.screen(agents) instanceof StartAgentFragment);
        assertEquals("noa@example.com", server.documentFields(id).get("mail"));
    }

    private static void details(HomeAgentsActivity agents) {
        Ui.type(agents, R.id.coverage_policy_program, "Gold");
        Ui.type(agents, R.id.amount_of_policyholders, "2");
        Ui.type(agents, R.id.policy_exclusions, "None");
        Ui.type(agents, R.id.benefits_and_discounts, "10%");
        Ui.type(agents, R.id.notes_content_policy, "Yearly");
        Ui.type(agents, R.id.monthly_premiums, "120");
        // 500000 is the insurance amount the first test expects back from the server.
        Ui.type(agents, R.id.amount_of_insurance, "500000");
        Ui.pick(agents, R.id.payment_method_spinner, 1);
    }

    private static void client(HomeAgentsActivity agents) {
        Ui.type(agents, R.id.full_name, "Noa Katz");
        Ui.type(agents, R.id.passport, "123456782");
        Ui.type(agents, R.id.city, "Haifa");
        Ui.type(agents, R.id.address, "Herzl 5");
        Ui.type(agents, R.id.phone_number, "0541112233");
        Ui.type(agents, R.id.email, "noa@example.com");
        Ui.type(agents, R.id.insured_business, "Teacher");
        Ui.tap(agents, R.id.birthday_personal_details2);
        ((DatePicker) agents.findViewById(R.id.date_picker2)).updateDate(1985, Calendar.MARCH, 7);
        Ui.tap(agents, R.id.date_picker_button);
        // The client card has its own company, department and type spinners, each set to item 1.
        Ui.pick(agents, R.id.insurance_company, 1);
        Ui.pick(agents, R.id.departament, 1);
        Ui.pick(agents, R.id.insurance_type_agent, 1);
    }
}
