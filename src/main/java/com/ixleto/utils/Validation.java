/*
 * Checks form input held in custom labelled text fields and marks each field with a success or
 * error icon as a side effect of checking it. The textWatcher overloads attach listeners that,
 * after every edit, choose a field check by the view's resource id, so the icons update while the
 * user types. The card-level methods run a fixed set of field checks and combine their results.
 * They evaluate every check rather than stopping at the first failure, so all invalid fields get
 * marked at once. Some card checks also read the birthday, city and SMS-verification flag held in
 * the NetworkManager singleton's document details, so those values must be stored there before the
 * check runs.
 */
package com.ixleto.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import com.ixleto.R;
import com.ixleto.custom.FloatLabel;
import com.ixleto.custom.LoginLabel;
import com.ixleto.custom.MyEditText;
import com.ixleto.manager.NetworkManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * * Validates field/s and sets their icon.
 * * If valid => success.
 * * If not valid => error.
 */
public class Validation {

    /**
     * Registers a listener on the label's inner EditText. After each change the label's view id
     * picks the rule, and any id not listed falls back to the non-empty check. Calling this twice
     * on one label adds a second listener, so each check would then run twice per edit.
     */
    public static void textWatcher(final FloatLabel floatLabel) {

        // afterTextChanged runs once the edit has been applied, so the chosen check reads the new
        // text; the other two callbacks are left empty.
        floatLabel.getEditText().addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                switch (floatLabel.getId()) {
                    case R.id.passport:
                        isValidPassport(floatLabel);
                        break;
                    case R.id.phone_number:
                        isValidPhoneNumber(floatLabel);
                        break;
                    case R.id.email:
                        isValidEmail(floatLabel);
                        break;
                    case R.id.email_address:
                        isValidEmail(floatLabel);
                        break;
                    case R.id.house_number:
                        isValidHouseNumber(floatLabel);
                        break;
                    case R.id.zip_code:
                        isValidZip(floatLabel);
                        break;
                    case R.id.policy_number:
                        isValidNumber(floatLabel);
                        break;
                    // This password case uses the FloatLabel rule, which needs only one character,
                    // not the four required on a LoginLabel.
                    case R.id.password:
                        isValidPassword(floatLabel);
                        break;
                    case R.id.email_rec:
                        isValidEmail(floatLabel);
                        break;
                    case R.id.verify_phone_edit_text:
                        isValidPhoneCode(floatLabel);
                        break;
                    default:
                        isValidText(floatLabel);
                        break;
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

    }

    /**
     * Only the three email ids get a check. There is no default branch, so for any other id text
     * changes are ignored and the icon is left as it was.
     */
    public static void textWatcher(final LoginLabel floatLabel) {

        floatLabel.getEditText().addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                switch (floatLabel.getId()) {
                    case R.id.email:
                        isValidEmail(floatLabel);
                        break;
                    case R.id.email_address:
                        isValidEmail(floatLabel);
                        break;
                    case R.id.email_rec:
                        isValidEmail(floatLabel);
                        break;
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

    }

    /**
     * Same dispatch as the FloatLabel overload but with fewer ids. Zip, policy-number and password
     * fields built as MyEditText fall through to the default branch and get only the non-empty
     * check.
     */
    public static void textWatcher(final MyEditText myEditText) {

        myEditText.getEditText().addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                switch (myEditText.getId()) {
                    case R.id.passport:
                        isValidPassport(myEditText);
                        break;
                    case R.id.phone_number:
                        isValidPhoneNumber(myEditText);
                        break;
                    case R.id.email:
                        isValidEmail(myEditText);
                        break;
                    case R.id.house_number:
                        isValidHouseNumber(myEditText);
                        break;
                    case R.id.verify_phone_edit_text:
                        isValidPhoneCode(myEditText);
                        break;
                    default:
                        isValidText(myEditText);
                        break;
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

    }

    /**
     * Accepts exactly four characters of any kind. Only the length decides the icon, so "ab12"
     * passes and "123" fails.
     */
    private static void isValidPhoneCode(MyEditText myEditText) {

        if (myEditText.getText().length() == 4) {
            myEditText.setSuccessIcon();
        } else {
            myEditText.setErrorIcon();
        }
    }

    private static void isValidPhoneCode(FloatLabel floatLabel) {

        if (floatLabel.getEditText().getText().length() == 4) {
            floatLabel.setSuccessIcon();
        } else {
            floatLabel.setErrorIcon();
        }
    }

    /**
     * Picker positions must be above zero, so position 0 counts as no choice, and the policy
     * number must be all digits. All three checks run even after one fails, so the policy field's
     * icon is always updated.
     */
    public static boolean isValidInsuranceDetailsCard(int itemDepartmentSelected, int itemInsuranceTypeSelected, FloatLabel policyNumber) {
        boolean isValid = true;

        if (itemInsuranceTypeSelected <= 0) {
            isValid = false;
        }

        if (!isValidNumber(policyNumber)) {
            isValid = false;
        }

        if (itemDepartmentSelected <= 0) {
            isValid = false;
        }


        return isValid;
    }

    /**
     * Here the policy number may be any non-empty text and only the department position is
     * checked; no insurance type is required.
     */
    public static boolean isValidInsuranceDetailsCardCancel(int itemDepartmentSelected, FloatLabel policyNumber) {
        boolean isValid = true;

        if (!isValidText(policyNumber)) {
            isValid = false;
        }

        if (itemDepartmentSelected <= 0) {
            isValid = false;
        }


        return isValid;
    }


    /**
     * Returns true only for a position above zero; 0 or a negative index fails. It sets no icon.
     */
    public static boolean isValidInsuranceType(int itemInsuranceTypeSelected) {
        boolean isValid = false;

        if (itemInsuranceTypeSelected > 0) {
            isValid = true;
        }

        return isValid;
    }

    /**
     * Same rule as isValidInsuranceType, applied to the department position.
     */
    public static boolean isValidDepartment(int itemDepartmentSelected) {
        boolean isValid = false;

        if (itemDepartmentSelected > 0) {
            isValid = true;
        }

        return isValid;
    }


    /**
     * Unlike the FloatLabel overload, positions fail only when negative, so position 0 passes. The
     * policy number only needs to be non-empty, not numeric.
     */
    public static boolean isValidInsuranceDetailsCard(int itemDepartmentSelected, int itemInsuranceTypeSelected, MyEditText policyNumber) {
        boolean isValid = true;

        if (itemInsuranceTypeSelected < 0) {
            isValid = false;
        }

        if (!isValidText(policyNumber)) {
            isValid = false;
        }

        if (itemDepartmentSelected < 0) {
            isValid = false;
        }


        return isValid;
    }

    /**
     * Every check runs without stopping early so each field shows its own icon, and the result is
     * true only when all of them pass. The birthday is read from NetworkManager's document details
     * rather than from a field, so it must be stored there first; null or an empty string fails.
     */
    public static boolean isValidPersonalDetailsCard(FloatLabel firstName, FloatLabel lastName,
                                                     FloatLabel passport, FloatLabel phoneNumber,
                                                     FloatLabel email, boolean photoLoaded) {
        boolean isValid = true;

        if (!isValidText(firstName)) {
            isValid = false;
        }
        if (!isValidText(lastName)) {
            isValid = false;
        }
        if (!isValidPassport(passport)) {
            isValid = false;
        }
        if (!photoLoaded) {
            isValid = false;
        }
        // getDocumentDetails() is called twice and its result is used directly, so it must return
        // a non-null object for this check to complete.
        if (NetworkManager.getInstance().getDocumentDetails().getBirthday() == null || NetworkManager.getInstance().getDocumentDetails().getBirthday().equals("")) {
            isValid = false;
        }
        if (!isValidPhoneNumber(phoneNumber)) {
            isValid = false;
        }
        if (!isValidEmail(email)) {
            isValid = false;
        }

        return isValid;
    }


    /**
     * Runs the same field checks as isValidPersonalDetailsCard but with no photo or birthday
     * requirement.
     */
    public static boolean isValidPersonalDetailsCardCancelAgent(FloatLabel firstName, FloatLabel lastName,
                                                                FloatLabel passport, FloatLabel phoneNumber,
                                                                FloatLabel email) {
        boolean isValid = true;

        if (!isValidText(firstName)) {
            isValid = false;
        }
        if (!isValidText(lastName)) {
            isValid = false;
        }
        if (!isValidPassport(passport)) {
            isValid = false;
        }
        if (!isValidPhoneNumber(phoneNumber)) {
            isValid = false;
        }
        if (!isValidEmail(email)) {
            isValid = false;
        }

        return isValid;
    }

    /**
     * Needs a non-empty name, a matching email address and a loaded photo. The caller supplies the
     * photo flag.
     */
    public static boolean isValidateAgentFaxSend(FloatLabel name, FloatLabel email, boolean photoLoaded) {
        boolean isValid = true;

        if (!isValidText(name)) {
            isValid = false;
        }

        if (!isValidEmail(email)) {
            isValid = false;
        }

        if (!photoLoaded) {
            isValid = false;
        }

        return isValid;
    }

    /**
     * The phone field here passes on any non-empty text; it is not held to the ten-digit rule of
     * isValidPhoneNumber.
     */
    public static boolean isValidateAgentSignature(FloatLabel name, FloatLabel phoneNumber, FloatLabel email, boolean photoLoaded) {
        boolean isValid = true;

        if (!isValidText(name)) {
            isValid = false;
        }

        if (!isValidText(phoneNumber)) {
            isValid = false;
        }

        if (!isValidEmail(email)) {
            isValid = false;
        }

        if (!photoLoaded) {
            isValid = false;
        }

        return isValid;
    }

    /**
     * Each of the seven fields only needs some text. The content, such as whether the premium or
     * amount fields hold numbers, is not checked.
     */
    public static boolean isValidDetailPrice(FloatLabel policyExclusions,
                                             FloatLabel benefitsDiscounts,
                                             FloatLabel notesContent,
                                             FloatLabel monthlyPremiums,
                                             FloatLabel amountInsurance,
                                             FloatLabel coverageProgram,
                                             FloatLabel amountPolicyholders) {
        boolean isValid = true;

        if (!isValidText(policyExclusions)) {
            isValid = false;
        }

        if (!isValidText(benefitsDiscounts)) {
            isValid = false;
        }

        if (!isValidText(notesContent)) {
            isValid = false;
        }

        if (!isValidText(monthlyPremiums)) {
            isValid = false;
        }

        if (!isValidText(amountInsurance)) {
            isValid = false;
        }

        if (!isValidText(coverageProgram)) {
            isValid = false;
        }

        if (!isValidText(amountPolicyholders)) {
            isValid = false;
        }

        return isValid;
    }


    /**
     * The passport field here is only checked for being non-empty; it does not go through the
     * nine-digit check-digit test in validateId.
     */
    public static boolean isValidPersonalInfo(FloatLabel name, FloatLabel passport, FloatLabel city,
                                              FloatLabel address, FloatLabel phoneNumber,
                                              FloatLabel emailAddress, FloatLabel insuredBusiness) {

        boolean isValid = true;

        if (!isValidText(name)) {
            isValid = false;
        }

        if (!isValidText(passport)) {
            isValid = false;
        }

        if (!isValidText(city)) {
            isValid = false;
        }

        if (!isValidText(address)) {
            isValid = false;
        }

        if (!isValidPhoneNumber(phoneNumber)) {
            isValid = false;
        }


        if (!isValidEmail(emailAddress)) {
            isValid = false;
        }

        if (!isValidText(insuredBusiness)) {
            isValid = false;
        }

        return isValid;
    }


    /**
     * Reads the same stored birthday that the personal details checks use, but sets no icon.
     */
    public static boolean isValidBirthday() {
        boolean isValid = false;
        if (NetworkManager.getInstance().getDocumentDetails().getBirthday() != null
                && !NetworkManager.getInstance().getDocumentDetails().getBirthday().equals("")) {
            isValid = true;
        }

        return isValid;
    }

    /**
     * Adds one requirement over the FloatLabel overload: the stored document details must report
     * the phone as SMS-verified.
     */
    public static boolean isValidPersonalDetailsCard(MyEditText firstName, MyEditText lastName,
                                                     MyEditText passport, MyEditText phoneNumber,
                                                     MyEditText email, boolean photoLoaded) {
        boolean isValid = true;

        if (!isValidText(firstName)) {
            isValid = false;
        }
        if (!isValidText(lastName)) {
            isValid = false;
        }
        if (!isValidPassport(passport)) {
            isValid = false;
        }
        if (!photoLoaded) {
            isValid = false;
        }
        if (NetworkManager.getInstance().getDocumentDetails().getBirthday() == null || NetworkManager.getInstance().getDocumentDetails().getBirthday().equals("")) {
            isValid = false;
        }
        if (!isValidPhoneNumber(phoneNumber)) {
            isValid = false;
        }
        if (!NetworkManager.getInstance().getDocumentDetails().isVerifySms()) {
            isValid = false;
        }
        if (!isValidEmail(email)) {
            isValid = false;
        }
        return isValid;
    }

    public static boolean isValidContactDetailsCard(MyEditText street, MyEditText houseNumber, MyEditText zipCode) {
        boolean isValid = true;
        if (!isValidText(street)) {
            isValid = false;
        }
        if (!isValidHouseNumber(houseNumber)) {
            isValid = false;
        }

        // The city comes from the stored document details rather than from a field. getCity() is
        // used directly with equals, so it must be non-null, and an empty string fails. The zip
        // code below only needs to be non-empty.
        if (NetworkManager.getInstance().getDocumentDetails().getCity().equals("")) {
            isValid = false;
        }

        if (!isValidText(zipCode)) {
            isValid = false;
        }


        return isValid;
    }

    /**
     * Here the city is a field and the zip code must be all digits, although an empty zip passes;
     * see isValidZip.
     */
    public static boolean isValidContactDetailsCard(FloatLabel street, FloatLabel houseNumber, FloatLabel zipCode, FloatLabel city) {
        boolean isValid = true;
        if (!isValidText(street)) {
            isValid = false;
        }
        if (!isValidHouseNumber(houseNumber)) {
            isValid = false;
        }

        if (!isValidText(city)) {
            isValid = false;
        }
        if (!isValidZip(zipCode)) {
            isValid = false;
        }


        return isValid;
    }

    /**
     * Same checks as the FloatLabel contact card, without the zip code.
     */
    public static boolean isValidContactDetailsCancelCard(FloatLabel street, FloatLabel houseNumber, FloatLabel city) {
        boolean isValid = true;
        if (!isValidText(street)) {
            isValid = false;
        }
        if (!isValidHouseNumber(houseNumber)) {
            isValid = false;
        }

        if (!isValidText(city)) {
            isValid = false;
        }

        return isValid;
    }


    /**
     * The stored city fails when it equals the text of the R.string.city resource, so only a city
     * that differs from that resource text passes. getCity() must be non-null.
     */
    public static boolean isValidCity(Context context) {
        boolean isValid = true;
        String city = context.getString(R.string.city);
        if (NetworkManager.getInstance().getDocumentDetails().getCity().equals(city)) {
            isValid = false;
        }

        return isValid;
    }


    /**
     * Positions fail only when negative, so 0 passes. The number of insured only needs some text,
     * not digits.
     */
    public static boolean isValidAddInformation(MyEditText numberOfInsured, int itemCancelationReason, int itemPaymentType) {
        boolean isValid = true;

        if (itemCancelationReason < 0) {
            isValid = false;
        }

        if (itemPaymentType < 0) {
            isValid = false;
        }

        if (!isValidText(numberOfInsured)) {
            isValid = false;
        }


        return isValid;
    }


    /**
     * Sets the icon from the nine-digit check-digit test in validateId and returns the same
     * result.
     */
    public static boolean isValidPassport(FloatLabel floatLabel) {
        if (validateId(floatLabel.getEditText().getText().toString())) {
            floatLabel.setSuccessIcon();
            return true;
        } else {
            floatLabel.setErrorIcon();
            return false;
        }
    }


    private static boolean isValidPassport(MyEditText editText) {
        if (validateId(editText.getText().toString())) {
            editText.setSuccessIcon();
            return true;
        } else {
            editText.setErrorIcon();
            return false;
        }

    }

    /**
     * Strips every non-digit first, so separators are allowed. For example, "(012) 345-6789"
     * leaves "0123456789", which has ten digits and passes, while nine or eleven digits fail.
     */
    public static boolean isValidPhoneNumber(MyEditText editText) {

        String regex = "[^\\d]";
        String phoneNo = editText.getText().toString();
        String phoneDigits = phoneNo.replaceAll(regex, "");

        if (phoneDigits.length() != 10) {
            editText.setErrorIcon();
            return false;
        } else {
            editText.setSuccessIcon();
            return true;
        }

    }

    public static boolean isValidPhoneNumber(FloatLabel floatLabel) {

        String regex = "[^\\d]";
        String phoneNo = floatLabel.getEditText().getText().toString();
        String phoneDigits = phoneNo.replaceAll(regex, "");

        if (phoneDigits.length() != 10) {
            floatLabel.setErrorIcon();
            return false;
        } else {
            floatLabel.setSuccessIcon();
            return true;
        }

    }


    /**
     * The whole text must match the platform EMAIL_ADDRESS pattern, not just part of it, so an
     * empty field fails.
     */
    public static boolean isValidEmail(MyEditText editText) {
        if (android.util.Patterns.EMAIL_ADDRESS.matcher(editText.getText().toString()).matches()) {
            editText.setSuccessIcon();
            return true;
        } else {
            editText.setErrorIcon();
            return false;
        }
    }

    public static boolean isValidEmail(LoginLabel floatLabel) {

        if (android.util.Patterns.EMAIL_ADDRESS.matcher(floatLabel.getEditText().getText().toString()).matches()) {
            floatLabel.setSuccessIcon();
            return true;
        } else {
            floatLabel.setErrorIcon();
            return false;
        }
    }

    /**
     * Login passwords need at least four characters; three or fewer set the error icon.
     */
    public static boolean isValidPassword(LoginLabel floatLabel) {

        if (floatLabel.getEditText().length() >= 4) {
            floatLabel.setSuccessIcon();
            return true;
        } else {
            floatLabel.setErrorIcon();
            return false;
        }
    }


    public static boolean isValidEmail(FloatLabel floatLabel) {

        if (android.util.Patterns.EMAIL_ADDRESS.matcher(floatLabel.getEditText().getText().toString()).matches()) {
            floatLabel.setSuccessIcon();
            return true;
        } else {
            floatLabel.setErrorIcon();
            return false;
        }
    }

    /**
     * Any single character passes; only an empty field fails.
     */
    public static boolean isValidPassword(FloatLabel floatLabel) {
        boolean isValid = true;

        if (floatLabel.getEditText().length() >= 1) {
            floatLabel.setSuccessIcon();
        } else {
            floatLabel.setErrorIcon();
            isValid = false;
        }

        return isValid;
    }


    /**
     * Whitespace counts as text, so a field holding a single space passes.
     */
    public static boolean isValidText(FloatLabel floatLabel) {

        String text = floatLabel.getEditText().getText().toString();

        if (text.length() > 0) {
            floatLabel.setSuccessIcon();
            return true;
        } else {
            floatLabel.setErrorIcon();
            return false;
        }
    }

    /**
     * Empty text skips the digit test entirely: no icon is set and true is returned. Non-empty
     * text must be one or more ASCII digits, so "12345" passes and "123 45" fails.
     */
    public static boolean isValidZip(FloatLabel floatLabel) {
        boolean isValid = true;
        String text = floatLabel.getEditText().getText().toString();

        if (text.length() > 0) {

            String HOUSE_NUMBER_PATTERN = "[0-9]+";
            Pattern pattern = Pattern.compile(HOUSE_NUMBER_PATTERN);
            Matcher matcher = pattern.matcher(text);
            if (matcher.matches()) {
                floatLabel.setSuccessIcon();
            } else {
                floatLabel.setErrorIcon();
                isValid = false;
            }

        }
        return isValid;
    }

    /**
     * Works like isValidZip, except that empty text returns false, again without touching the
     * icon.
     */
    public static boolean isValidNumber(FloatLabel floatLabel) {
        boolean isValid = false;
        String text = floatLabel.getEditText().getText().toString();

        if (text.length() > 0) {

            String HOUSE_NUMBER_PATTERN = "[0-9]+";
            Pattern pattern = Pattern.compile(HOUSE_NUMBER_PATTERN);
            Matcher matcher = pattern.matcher(text);
            if (matcher.matches()) {
                floatLabel.setSuccessIcon();
                isValid = true;
            } else {
                floatLabel.setErrorIcon();
            }

        }
        return isValid;
    }


    private static boolean isValidText(MyEditText editText) {

        String text = editText.getText().toString();

        if (text.length() > 0) {
            editText.setSuccessIcon();
            return true;
        } else {
            editText.setErrorIcon();
            return false;
        }
    }


    /**
     * Needs one or more ASCII letters or digits: "12A" passes, while "12-A", "12 A" and empty text
     * fail.
     */
    private static boolean isValidHouseNumber(MyEditText houseNumber) {
        String HOUSE_NUMBER_PATTERN = "[A-Za-z0-9]+";
        Pattern pattern = Pattern.compile(HOUSE_NUMBER_PATTERN);
        Matcher matcher = pattern.matcher(houseNumber.getText());
        if (matcher.matches()) {
            houseNumber.setSuccessIcon();
            return true;
        } else {
            houseNumber.setErrorIcon();
            return false;
        }
    }

    private static boolean isValidHouseNumber(FloatLabel floatLabel) {
        String HOUSE_NUMBER_PATTERN = "[A-Za-z0-9]+";
        Pattern pattern = Pattern.compile(HOUSE_NUMBER_PATTERN);
        Matcher matcher = pattern.matcher(floatLabel.getEditText().getText());
        if (matcher.matches()) {
            floatLabel.setSuccessIcon();
            return true;
        } else {
            floatLabel.setErrorIcon();
            return false;
        }
    }

    /**
     * Passport Validation
     */
    private static boolean validateId(String id) {

        boolean check = false;

        // The ID must be exactly nine digits. Null, or any other length or character, fails here
        // without reaching the loop, whose Integer.parseInt reads digits only.
        if (id == null || !id.matches("[0-9]{9}")) {

            check = false;

        } else {

            // Each of the first eight digits is weighted 1, 2, 1, 2 by position, and any product
            // above 9 has its two digits added. The ninth digit is then added unweighted. For
            // "123456782" this gives 1+4+3+8+5+(1+2)+7+(1+6)=38, plus 2 makes 40, a multiple of
            // 10, so it passes.
            int tot = 0;

            //deal with each digit and add it to the tot variable
            for (int i = 0; i < 8; i++) {
                // The weight (i % 2) + 1 is 1 at even positions and 2 at odd ones. The product is
                // at most 2×9=18, so when it exceeds 9 it has exactly two digits, which the next
                // line adds.
                int x = (((i % 2) + 1) * Integer.parseInt(String.valueOf(id.charAt(i))));
                if (x > 9)
                    x = Integer.parseInt(String.valueOf(String.valueOf(x).charAt(0))) + Integer.parseInt(String.valueOf(String.valueOf(x).charAt(1)));
                tot += x;
            }
            //the digit of control ("ספרת ביקורת") should be incorporated in the final result
            tot += Integer.parseInt(String.valueOf(id.charAt(8)));

            //final check
            if (tot % 10 == 0) {
                check = true;

            } else {
                check = false;
            }
        }
        return check;
    }


}
