/*
 * Inflates the app's card layouts under the app theme and checks the rules in Validation on real
 * FloatLabel and LoginLabel fields. watched attaches the text watcher the cards use, typed sets
 * the text, and icon reads the resulting text colour back as error, success, none or other. The
 * card-level checks are called directly with spinner positions and photo flags, and the
 * personal-details check also depends on the birthday held in NetworkManager's document details,
 * so setUp creates those details before each test and tearDown clears them. Only colours are
 * inspected, so a rule that fails without recolouring reads as the field's previous mark.
 */
package com.ixleto.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import com.ixleto.R;
import com.ixleto.custom.FloatLabel;
import com.ixleto.custom.LoginLabel;
import com.ixleto.manager.NetworkManager;
import com.ixleto.utils.Validation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The field rules of utils/Validation, on the app's own FloatLabel and LoginLabel fields inflated
 * from the app's layouts: the field's id picks the rule its watcher runs (textWatcher), and the cards
 * ask the card-level checks before they go on.
 */
@RunWith(RobolectricTestRunner.class)
public class ValidationTest {

    private Context context;

    @Before
    public void setUp() {
        // Wrapping the application in AppTheme lets the inflated custom views resolve their theme
        // attributes and colours.
        context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // The personal-details check depends on the birthday in this singleton's document details,
        // so each test starts with fresh details and tearDown wipes them to keep tests
        // independent.
        NetworkManager.getInstance().createDocumentDetails();
    }

    @After
    public void tearDown() {
        NetworkManager.getInstance().clearNetworkManager();
    }

    private View inflate(int layout) {
        // A null parent means no layout params are applied; the tests only need the views and
        // their ids.
        return LayoutInflater.from(context).inflate(layout, null);
    }

    /** A field of a layout, with the watcher the cards give it. */
    private static FloatLabel watched(View root, int id) {
        FloatLabel field = (FloatLabel) root.findViewById(id);
        // Without the watcher, typing changes no colour; the card-level checks below mark the
        // fields themselves, which is why they are called on fields that were never watched.
        Validation.textWatcher(field);
        return field;
    }

    private static FloatLabel typed(FloatLabel field, String text) {
        field.getEditText().setText(text);
        return field;
    }

    /** The mark MyEditText leaves on the field: red text for an error, blue for success. */
    private String icon(FloatLabel field) {
        // Compares the current text colour with three app colours; anything else reads as other,
        // which no test expects.
        int colour = field.getEditText().getCurrentTextColor();
        if (colour == ContextCompat.getColor(context, R.color.colorRed)) {
            return "error";
        }
        if (colour == ContextCompat.getColor(context, R.color.colorBlue)) {
            return "success";
        }
        return colour == ContextCompat.getColor(context, R.color.colorText) ? "none" : "other";
    }

    @Test
    public void passportFieldNeedsNineDigitsWithTheirCheckDigit() {
        FloatLabel passport = watched(inflate(R.layout.fragment_send_fax), R.id.passport);
        // A fresh field keeps the default text colour, read as none.
        assertEquals("none", icon(passport));
        // 123456782 passes while 123456789, differing only in its last digit, fails.
        assertEquals("success", icon(typed(passport, "123456782")));
        assertEquals("error", icon(typed(passport, "123456789")));
        // a right check digit does not save an id one digit short
        assertEquals("error", icon(typed(passport, "12345674")));
        // nine characters, one of them not a digit
        assertEquals("error", icon(typed(passport, "12345678a")));
        // Leading zeros count as digits, so 000000018 passes.
        assertEquals("success", icon(typed(passport, "000000018")));
    }

    @Test
    public void phoneFieldNeedsTenDigits() {
        FloatLabel phone = watched(inflate(R.layout.fragment_send_fax), R.id.phone_number);
        // Ten digits pass and nine fail, the mark flipping as the text changes under one watcher.
        assertEquals("success", icon(typed(phone, "0501234567")));
        assertEquals("error", icon(typed(phone, "050123456")));
    }

    @Test
    public void emailFieldsNeedAnAddressWithADomain() {
        View card = inflate(R.layout.fragment_send_fax);
        FloatLabel email = watched(card, R.id.email);
        assertEquals("success", icon(typed(email, "client@example.com")));
        // client@example has a domain part without a dot and fails just as a bare name does.
        assertEquals("error", icon(typed(email, "client@example")));
        assertEquals("error", icon(typed(email, "client")));
        // the password recovery's field goes by its own id
        FloatLabel recovery = watched(inflate(R.layout.fragment_login_for_agents), R.id.email_rec);
        assertEquals("error", icon(typed(recovery, "agent@")));
        assertEquals("success", icon(typed(recovery, "agent@example.com")));
        // isValidEmail agrees with the mark the watcher gave the recovery field.
        assertTrue(Validation.isValidEmail(recovery));
    }

    @Test
    public void loginNeedsAnEmailAndAPasswordOfFourCharacters() {
        View login = inflate(R.layout.fragment_login_for_agents);
        LoginLabel email = (LoginLabel) login.findViewById(R.id.email);
        LoginLabel password = (LoginLabel) login.findViewById(R.id.password);

        // No watcher is attached here; the marks asserted below appear after the isValid calls run
        // on the LoginLabel fields.
        typed(email, "agent@example");
        typed(password, "abc");
        assertFalse(Validation.isValidEmail(email));
        assertFalse(Validation.isValidPassword(password));
        assertEquals("error", icon(email));
        assertEquals("error", icon(password));

        typed(email, "agent@example.com");
        typed(password, "abcd");
        assertTrue(Validation.isValidEmail(email));
        assertTrue(Validation.isValidPassword(password));
        assertEquals("success", icon(email));
        assertEquals("success", icon(password));
    }

    @Test
    public void houseNumberIsLettersAndDigitsAndZipIsDigitsOrNothing() {
        View card = inflate(R.layout.fragment_send_fax);
        FloatLabel house = watched(card, R.id.house_number);
        // Letters and digits pass; a slash or an empty house number fails.
        assertEquals("success", icon(typed(house, "12A")));
        assertEquals("error", icon(typed(house, "12/3")));
        assertEquals("error", icon(typed(house, "")));

        FloatLabel zip = watched(card, R.id.zip_code);
        // Seven digits pass and a hyphen fails.
        assertEquals("success", icon(typed(zip, "1234567")));
        assertEquals("error", icon(typed(zip, "12-34")));
        // a blank zip is allowed, and leaves the mark it had
        assertEquals("error", icon(typed(zip, "")));
    }

    @Test
    public void policyNumberIsDigitsSmsCodeFourCharactersOtherFieldsAnyText() {
        FloatLabel policy = watched(inflate(R.layout.fragment_send_fax), R.id.policy_number);
        // A letter in the policy number fails it; the SMS code field fails at three characters and
        // passes at four.
        assertEquals("error", icon(typed(policy, "12a")));
        assertEquals("success", icon(typed(policy, "123")));

        FloatLabel code = watched(inflate(R.layout.verify_phone_number_dialog), R.id.verify_phone_edit_text);
        assertEquals("error", icon(typed(code, "123")));
        assertEquals("success", icon(typed(code, "1234")));

        FloatLabel name = watched(inflate(R.layout.fragment_send_fax), R.id.first_name);
        // Other fields take any non-empty text, a single letter included.
        assertEquals("success", icon(typed(name, "D")));
        assertEquals("error", icon(typed(name, "")));
    }

    @Test
    public void insuranceCardNeedsBothChoicesAndADigitPolicyNumber() {
        View card = inflate(R.layout.fragment_send_fax);
        FloatLabel policy = typed((FloatLabel) card.findViewById(R.id.policy_number), "123");
        // The first two arguments are spinner positions: 0 in either one fails the card, as does a
        // policy number holding a letter.
        assertTrue(Validation.isValidInsuranceDetailsCard(1, 1, policy));
        assertFalse(Validation.isValidInsuranceDetailsCard(0, 1, policy));
        assertFalse(Validation.isValidInsuranceDetailsCard(1, 0, policy));
        assertFalse(Validation.isValidInsuranceDetailsCard(1, 1, typed(policy, "12a")));
        // a blank policy number fails, without a mark of its own
        FloatLabel blank = (FloatLabel) inflate(R.layout.fragment_send_fax).findViewById(R.id.policy_number);
        assertFalse(Validation.isValidInsuranceDetailsCard(1, 1, blank));
        // The card check left the blank field at the default colour.
        assertEquals("none", icon(blank));

        // the agent's cancellation takes any policy number, but not none, and needs a department
        FloatLabel agentPolicy = typed((FloatLabel) inflate(R.layout.fragment_agent_cancel)
                .findViewById(R.id.policy_number), "AB-12");
        // The cancel form takes letters and a hyphen in the policy number and needs only the
        // department position.
        assertTrue(Validation.isValidInsuranceDetailsCardCancel(1, agentPolicy));
        assertFalse(Validation.isValidInsuranceDetailsCardCancel(0, agentPolicy));
        assertFalse(Validation.isValidInsuranceDetailsCardCancel(1, typed(agentPolicy, "")));
    }

    @Test
    public void personalDetailsCardNeedsEveryFieldThePhotoAndTheBirthday() {
        View card = inflate(R.layout.fragment_send_fax);
        FloatLabel first = typed((FloatLabel) card.findViewById(R.id.first_name), "Dana");
        FloatLabel last = typed((FloatLabel) card.findViewById(R.id.last_name), "Levi");
        FloatLabel passport = typed((FloatLabel) card.findViewById(R.id.passport), "123456782");
        FloatLabel phone = typed((FloatLabel) card.findViewById(R.id.phone_number), "0501234567");
        FloatLabel email = typed((FloatLabel) card.findViewById(R.id.email), "dana@example.com");

        // a new document has no birthday yet
        assertFalse(Validation.isValidPersonalDetailsCard(first, last, passport, phone, email, true));
        // Once the document details hold a birthday the card passes; the last argument is the
        // photo flag, and false fails it.
        NetworkManager.getInstance().getDocumentDetails().setBirthday("5/3/1980");
        assertTrue(Validation.isValidPersonalDetailsCard(first, last, passport, phone, email, true));
        assertFalse(Validation.isValidPersonalDetailsCard(first, last, passport, phone, email, false));
        NetworkManager.getInstance().getDocumentDetails().setBirthday(null);
        assertFalse(Validation.isValidPersonalDetailsCard(first, last, passport, phone, email, true));
        // the agent's cancellation asks neither photo nor birthday
        assertTrue(Validation.isValidPersonalDetailsCardCancelAgent(first, last, passport, phone, email));

        // every field is checked and marked, not only up to the first one that fails
        NetworkManager.getInstance().getDocumentDetails().setBirthday("5/3/1980");
        typed(first, "");
        typed(email, "dana@");
        // Blank first name and an e-mail without a domain: the check still marks passport as
        // success after first has failed, so it does not stop at the first bad field.
        assertFalse(Validation.isValidPersonalDetailsCard(first, last, passport, phone, email, true));
        assertEquals("error", icon(first));
        assertEquals("success", icon(passport));
        assertEquals("error", icon(email));
    }

    @Test
    public void contactDetailsCardLetsTheZipBeBlank() {
        View card = inflate(R.layout.fragment_send_fax);
        FloatLabel street = typed((FloatLabel) card.findViewById(R.id.street), "Herzl");
        FloatLabel house = typed((FloatLabel) card.findViewById(R.id.house_number), "12A");
        FloatLabel zip = (FloatLabel) card.findViewById(R.id.zip_code);
        FloatLabel city = typed((FloatLabel) card.findViewById(R.id.cities), "Haifa");

        // The zip was never typed and is blank, yet the card passes.
        assertTrue(Validation.isValidContactDetailsCard(street, house, zip, city));
        assertFalse(Validation.isValidContactDetailsCard(street, house, typed(zip, "12-34"), city));
        typed(zip, "3100000");
        // A space inside the house number fails the card, and so does a blank city.
        assertFalse(Validation.isValidContactDetailsCard(street, typed(house, "12 A"), zip, city));
        typed(house, "12");
        assertFalse(Validation.isValidContactDetailsCard(street, house, zip, typed(city, "")));
    }

    @Test
    public void agentFormsNeedTheirFieldsAndTheirPhoto() {
        View fax = inflate(R.layout.agent_send_fax);
        FloatLabel name = typed((FloatLabel) fax.findViewById(R.id.customer_name), "Dana Levi");
        FloatLabel email = typed((FloatLabel) fax.findViewById(R.id.email), "dana@example.com");
        // The boolean is the photo flag; without it, or with an e-mail lacking a dotted domain,
        // the fax form fails.
        assertTrue(Validation.isValidateAgentFaxSend(name, email, true));
        assertFalse(Validation.isValidateAgentFaxSend(name, email, false));
        assertFalse(Validation.isValidateAgentFaxSend(name, typed(email, "dana@example"), true));

        View signature = inflate(R.layout.agent_send_signature);
        FloatLabel signName = typed((FloatLabel) signature.findViewById(R.id.customer_name), "Dana Levi");
        FloatLabel signPhone = typed((FloatLabel) signature.findViewById(R.id.phone_number), "123");
        FloatLabel signEmail = typed((FloatLabel) signature.findViewById(R.id.email), "dana@example.com");
        // the number only has to be there
        assertTrue(Validation.isValidateAgentSignature(signName, signPhone, signEmail, true));
        // An empty number fails, and a false photo flag fails even with the number back.
        assertFalse(Validation.isValidateAgentSignature(signName, typed(signPhone, ""), signEmail, true));
        assertFalse(Validation.isValidateAgentSignature(signName, typed(signPhone, "123"), signEmail, false));
    }

    @Test
    public void priceOfferNeedsEveryFieldAndAReachableClient() {
        View offer = inflate(R.layout.agent_details_prise_fragment);
        int[] priceIds = {R.id.policy_exclusions, R.id.benefits_and_discounts, R.id.notes_content_policy,
                R.id.monthly_premiums, R.id.amount_of_insurance, R.id.coverage_policy_program,
                R.id.amount_of_policyholders};
        FloatLabel[] price = new FloatLabel[priceIds.length];
        // Every price field gets "1"; blanking only the last one then fails the whole offer.
        for (int i = 0; i < priceIds.length; i++) {
            price[i] = typed((FloatLabel) offer.findViewById(priceIds[i]), "1");
        }
        assertTrue(Validation.isValidDetailPrice(price[0], price[1], price[2], price[3], price[4], price[5], price[6]));
        typed(price[6], "");
        assertFalse(Validation.isValidDetailPrice(price[0], price[1], price[2], price[3], price[4], price[5], price[6]));

        FloatLabel name = typed((FloatLabel) offer.findViewById(R.id.full_name), "Dana Levi");
        // here the id number only has to be there, with no check digit
        FloatLabel passport = typed((FloatLabel) offer.findViewById(R.id.passport), "123");
        FloatLabel city = typed((FloatLabel) offer.findViewById(R.id.city), "Haifa");
        FloatLabel address = typed((FloatLabel) offer.findViewById(R.id.address), "Herzl 12");
        // Here the phone still needs ten digits, so nine fail, and an e-mail with no @ fails as
        // well.
        FloatLabel phone = typed((FloatLabel) offer.findViewById(R.id.phone_number), "0501234567");
        FloatLabel email = typed((FloatLabel) offer.findViewById(R.id.email), "dana@example.com");
        FloatLabel business = typed((FloatLabel) offer.findViewById(R.id.insured_business), "Bakery");
        assertTrue(Validation.isValidPersonalInfo(name, passport, city, address, phone, email, business));
        assertFalse(Validation.isValidPersonalInfo(name, passport, city, address, typed(phone, "050123456"),
                email, business));
        typed(phone, "0501234567");
        assertFalse(Validation.isValidPersonalInfo(name, passport, city, address, phone, typed(email, "dana"),
                business));
    }
}
