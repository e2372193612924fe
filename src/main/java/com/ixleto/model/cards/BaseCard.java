/*
 * A base class for screen cards: it mirrors fragment lifecycle callbacks as empty hooks that
 * subclasses override, and it holds the hosting activity and a blocking progress dialog. The
 * dialog exists only after onViewCreated has run, so showProgressDialog and dismissProgressDialog
 * must come after it. Cards keep no form data of their own: document details and the price offer
 * live in the NetworkManager instance, and the session token lives in Token. Values written by one
 * card are therefore read by the next, and clearDocument or clearPriceOffer resets them for every
 * card.
 */
package com.ixleto.model.cards;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixleto.R;
import com.ixleto.manager.NetworkManager;
import com.ixleto.manager.Token;
import com.ixleto.model.PriceOfferModel;

/**
 * Not a Fragment itself, so the host must forward each callback and call setActivity; nothing in
 * this class fills in the activity.
 */
public class BaseCard {

    /**
     * Set only through setActivity and null until then, so subclasses must not use it before that
     * call.
     */
    protected AppCompatActivity activity;

    /**
     * Views
     */
    protected RelativeLayout parentLayout;

    /**
     * Objects
     */
    private ProgressDialog pd;
    /**
     * Fetched once, when the card is constructed. It is the object returned by getInstance, so all
     * document and price-offer reads and writes of this card go to that instance.
     */
    private NetworkManager networkManager = NetworkManager.getInstance();

    // Fields for recording fields for price offer

    private String insurance_program_name;
    private String number_of_insured_persons;
    private String beginning_date;
    private int payment_type;
    private String exclusions;
    private String benefits_and_discounts;
    private String comments_police_content;
    private String monthly_premium_cost;
    private String insurance_amount;

    public void setActivity(AppCompatActivity activity) {
        this.activity = activity;
    }

    public AppCompatActivity getActivity() {
        return activity;
    }

    /*
     Base fragment lifecycle methods
      */

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onAttach(Context context) {
    }

    /**
     * Subclasses that override this must call super. Otherwise pd stays null, and
     * showProgressDialog or dismissProgressDialog throws a NullPointerException.
     */
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initProgressDialog(view.getContext());
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onSaveInstanceState(Bundle outState) {

    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onDetach() {

    }

    public void onDestroy() {

    }

    /* Overriding methods */

    public void clearCard(Context context) {

    }

    /**
     * Builds a new dialog each time views are created, bound to that view's context, and replaces
     * the previous reference.
     */
    private void initProgressDialog(Context context) {
        pd = new ProgressDialog(context);
        pd.setMessage(context.getString(R.string.please_wait));
        // Back presses and outside touches cannot close the dialog, so only dismissProgressDialog
        // does; the cancel listener below does nothing.
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    /**
     * The isShowing guard makes repeated calls harmless while the dialog is already up.
     */
    public void showProgressDialog() {
        if (!pd.isShowing()) {
            pd.show();
        }
    }

    /**
     * Does nothing when the dialog is not showing, so both a success path and a failure path can
     * call it.
     */
    public void dismissProgressDialog() {
        if (pd.isShowing()) {
            pd.dismiss();
        }
    }

    /**
     * Delegates to the shared manager, so the reset affects the document details that every other
     * card reads too.
     */
    protected void clearDocument() {
        networkManager.clearDocument();
    }

    /**
     *   SETTER METHODS FOR PriceOfferModel
     */

    public void createPriceOffer(int id) {
        // Replaces any existing offer with a new PriceOfferModel built from the id alone, so
        // values set on the old offer are not carried over.
        networkManager.setPriceOffer(new PriceOfferModel(id));
    }

    /**
     * Writes the nine price fields into whatever offer the manager holds, so createPriceOffer or
     * setPriceOffer must have installed one first. Each setter fetches the offer from the manager
     * again.
     */
    public void settingCardDetailsPriceFields(String insurance_program_name,
                                              String number_of_insured_persons,
                                              String beginning_date,
                                              int payment_type,
                                              String exclusions,
                                              String benefits_and_discounts,
                                              String comments_police_content,
                                              String monthly_premium_cost,
                                              String insurance_amount) {
        networkManager.getPriceOffer().setInsurance_program_name(insurance_program_name);
        networkManager.getPriceOffer().setNumber_of_insured_persons(number_of_insured_persons);
        networkManager.getPriceOffer().setBeginning_date(beginning_date);
        networkManager.getPriceOffer().setPayment_type(payment_type);
        networkManager.getPriceOffer().setExclusions(exclusions);
        networkManager.getPriceOffer().setBenefits_and_discounts(benefits_and_discounts);
        networkManager.getPriceOffer().setComments_police_content(comments_police_content);
        networkManager.getPriceOffer().setMonthly_premium_cost(monthly_premium_cost);
        networkManager.getPriceOffer().setInsurance_amount(insurance_amount);
    }

    /**
     * Fills the personal and insurance-choice fields. Together with the method above, it covers
     * the query names of WebService.agentSavePriceOffer apart from token, id and add_link; the id
     * comes from createPriceOffer.
     */
    public void settingCardPersonalDetailsFields(String full_name,
                                                 String id_number,
                                                 String city,
                                                 String address,
                                                 String telephone,
                                                 String mail,
                                                 String occupation,
                                                 String birth_date,
                                                 int insurance_name,
                                                 int insurance_department,
                                                 int insurance_type,
                                                 int smoking) {
        networkManager.getPriceOffer().setFull_name(full_name);
        networkManager.getPriceOffer().setId_number(id_number);
        networkManager.getPriceOffer().setCity(city);
        networkManager.getPriceOffer().setAddress(address);
        networkManager.getPriceOffer().setTelephone(telephone);
        networkManager.getPriceOffer().setMail(mail);
        networkManager.getPriceOffer().setOccupation(occupation);
        networkManager.getPriceOffer().setBirth_date(birth_date);
        networkManager.getPriceOffer().setInsurance_name(insurance_name);
        networkManager.getPriceOffer().setInsurance_department(insurance_department);
        networkManager.getPriceOffer().setInsurance_type(insurance_type);
        networkManager.getPriceOffer().setSmoking(smoking);
    }

    public PriceOfferModel getPriceOffer() {
        return networkManager.getPriceOffer();
    }

    /**
     * Installs the given object as the manager's offer, replacing the one createPriceOffer made;
     * all later getPriceOffer calls return it.
     */
    public void setPriceOffer(PriceOfferModel priceOffer) {
        networkManager.setPriceOffer(priceOffer);
    }

    /**
     * Resets through the shared manager, like clearDocument.
     */
    protected void clearPriceOffer() {
        networkManager.clearPriceOffer();
    }

    /**
     * SETTER AND GETTER METHODS FOR WORKING WITH THE USER
     */

    protected void setToken(@NonNull String token) {
        // Stored in Token rather than on the card, so every request any card builds afterwards
        // reads the same token through getToken.
        Token.getInstance().setToken(token);
    }

    protected String getToken() {
        return Token.getInstance().getToken();
    }

    /**
     * SETTER AND GETTER METHODS FOR THE DOCUMENT DETAILS
     */

    protected void setDocumentId(int id) {
        // Each document-detail accessor calls getDocumentDetails again, so it always acts on
        // whatever details object the manager holds at that moment.
        networkManager.getDocumentDetails().setDocumentId(id);
    }

    protected int getDocumentId() {
        return networkManager.getDocumentDetails().getDocumentId();
    }

    protected void setCompanyId(int id) {
        networkManager.getDocumentDetails().setCompanyId(id);
    }

    protected int getCompanyId() {
        return networkManager.getDocumentDetails().getCompanyId();
    }

    protected void setDepartmentId(int departmentId) {
        networkManager.getDocumentDetails().setDepartmentId(departmentId);
    }

    protected int getDepartmentId() {
        return networkManager.getDocumentDetails().getDepartmentId();
    }

    protected void setInsuranceTypeId(int id) {
        networkManager.getDocumentDetails().setInsuranceTypeId(id);
    }

    protected void setPolicyNumber(@NonNull String number) {
        networkManager.getDocumentDetails().setPolicyNumber(number);
    }

    protected String getPolicyNumber() {
        return networkManager.getDocumentDetails().getPolicyNumber();
    }

    protected void setFirstName(@NonNull String firstName) {
        networkManager.getDocumentDetails().setFirstName(firstName);
    }

    protected String getFirstName() {
        return networkManager.getDocumentDetails().getFirstName();
    }

    protected void setLastName(@NonNull String lastName) {
        networkManager.getDocumentDetails().setLastName(lastName);
    }

    protected String getLastName() {
        return networkManager.getDocumentDetails().getLastName();
    }

    /**
     * Stored as an int, while the passport values that WebService sends are Strings or RequestBody
     * parts, so a conversion is needed between them.
     */
    protected void setPassportId(int id) {
        networkManager.getDocumentDetails().setPassportId(id);
    }

    protected int getPassportId() {
        return networkManager.getDocumentDetails().getPassportId();
    }

    protected void setUrlPassportScan(@NonNull String url) {
        networkManager.getDocumentDetails().setUrlPassportScan(url);
    }

    protected String getUrlPassportScan() {
        return networkManager.getDocumentDetails().getUrlPassportScan();
    }

    protected void setPhoneNumber(@NonNull String phone) {
        networkManager.getDocumentDetails().setPhoneNumber(phone);
    }

    protected String getPhoneNumber() {
        return networkManager.getDocumentDetails().getPhoneNumber();
    }

    protected void setEmail(@NonNull String email) {
        networkManager.getDocumentDetails().setEmail(email);
    }

    protected String getEmail() {
        return networkManager.getDocumentDetails().getEmail();
    }

    protected void setBirthday(@NonNull String birthday) {
        networkManager.getDocumentDetails().setBirthday(birthday);
    }

    /**
     * The setter is protected while getVerifySms is public. Any code can read the flag, but only
     * subclasses and classes in this package can change it.
     */
    protected void setVerifySms(boolean verify) {
        networkManager.getDocumentDetails().setVerifySms(verify);
    }

    public boolean getVerifySms() {
        return networkManager.getDocumentDetails().isVerifySms();
    }

    protected void setCity(@NonNull String city) {
        networkManager.getDocumentDetails().setCity(city);
    }

    protected String getCity() {
        return networkManager.getDocumentDetails().getCity();
    }

    protected void setStreet(@NonNull String street) {
        networkManager.getDocumentDetails().setStreet(street);
    }

    protected String getStreet() {
        return networkManager.getDocumentDetails().getStreet();
    }

    protected void setHouseNumber(@NonNull String houseNumber) {
        networkManager.getDocumentDetails().setHouseNumber(houseNumber);
    }

    protected String getHouseNumber() {
        return networkManager.getDocumentDetails().getHouseNumber();
    }

    protected void setZipCode(@NonNull String zipCode) {
        networkManager.getDocumentDetails().setZipCode(zipCode);
    }

    protected String getZipCode() {
        return networkManager.getDocumentDetails().getZipCode();
    }

    /**
     * An int id, matching the int reason_for_cancellation query parameter of
     * saveAdditionalDetails.
     */
    protected void setReasonForCancellationId(int id) {
        networkManager.getDocumentDetails().setReasonForCancellationId(id);
    }

    protected int getReasonForCancellationId() {
        return networkManager.getDocumentDetails().getReasonForCancellationId();
    }

    /**
     * Kept as a String, matching the String payment_method query parameter of
     * saveAdditionalDetails.
     */
    protected void setPaymentMethod(@NonNull String method) {
        networkManager.getDocumentDetails().setPaymentMethod(method);
    }

    protected String getPaymentMethod() {
        return networkManager.getDocumentDetails().getPaymentMethod();
    }

    protected void setNumberOfInsured(@NonNull String string) {
        networkManager.getDocumentDetails().setNumberOfInsured(string);
    }

    /**
     * Stored as a string, not as a file part; the signing endpoints in WebService take a
     * MultipartBody.Part.
     */
    protected void setUriSignature(@NonNull String uri) {
        networkManager.getDocumentDetails().setUriSignature(uri);
    }

    protected String getUriSignature() {
        return networkManager.getDocumentDetails().getUriSignature();
    }

}
