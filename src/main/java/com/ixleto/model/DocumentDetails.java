/*
 * Mutable holder of one cancellation document's fields, filled step by step through plain setters.
 * No setter checks or converts its value, and each getter returns whatever was stored last.
 * Because the defaults are ordinary values, a field set back to -1, "" or false cannot be told
 * apart from one that was never set.
 */
package com.ixleto.model;

/**
 * The customer's or agent's cancellation document as the cards fill it in. A new one holds the same
 * sentinels that NetworkManager.clearDocument sets: -1 for ids, "" for text, and no SMS check.
 */
public class DocumentDetails {

    /**
     * The id fields use -1 as "none" because 0 is a valid int that a setter could legitimately
     * store.
     */
    private int documentId = -1;
    private int companyId = -1;
    private int departmentId = -1;
    private int insuranceTypeId = -1;
    private String policyNumber = "";
    private String firstName = "";
    private String lastName = "";
    /**
     * passportId is kept as an int here, unlike the text fields, so its unset value is -1 and not
     * "".
     */
    private int passportId = -1;
    /**
     * Holds a location as a String, not a Uri, so "" means no scan, and a caller converts it when
     * the file is needed.
     */
    private String urlPassportScan = "";
    private String birthday = "";
    private String phoneNumber = "";
    /**
     * The only boolean field. It stays false until setVerifySms(true) is called.
     */
    private boolean verifySms = false;
    private String email = "";
    private String street = "";
    private String houseNumber = "";
    private String city = "";
    private String zipCode = "";
    /**
     * Kept as text, so no parsing happens here. "" means nothing entered, and a value such as "3"
     * must be parsed by whoever needs the number.
     */
    private String numberOfInsured = "";
    private String paymentMethod = "";
    private int reasonForCancellationId = -1;
    /**
     * Like urlPassportScan, this is a location as a String. "" means no signature yet.
     */
    private String uriSignature = "";

    public int getDocumentId() {
        return documentId;
    }

    public void setDocumentId(int documentId) {
        this.documentId = documentId;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(int departmentId) {
        this.departmentId = departmentId;
    }

    public int getInsuranceTypeId() {
        return insuranceTypeId;
    }

    public void setInsuranceTypeId(int insuranceTypeId) {
        this.insuranceTypeId = insuranceTypeId;
    }

    public String getPolicyNumber() {
        return policyNumber;
    }

    /**
     * The text setters accept null. A later getter then returns null rather than the "" default,
     * so callers comparing with "" would treat it as filled.
     */
    public void setPolicyNumber(String policyNumber) {
        this.policyNumber = policyNumber;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public int getPassportId() {
        return passportId;
    }

    /**
     * Takes any int. Passing -1 puts the field back to its unset state.
     */
    public void setPassportId(int passportId) {
        this.passportId = passportId;
    }

    public String getUrlPassportScan() {
        return urlPassportScan;
    }

    public void setUrlPassportScan(String urlPassportScan) {
        this.urlPassportScan = urlPassportScan;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isVerifySms() {
        return verifySms;
    }

    /**
     * Setting false again makes the check read as not done, the same as a new object.
     */
    public void setVerifySms(boolean verifySms) {
        this.verifySms = verifySms;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getNumberOfInsured() {
        return numberOfInsured;
    }

    public void setNumberOfInsured(String numberOfInsured) {
        this.numberOfInsured = numberOfInsured;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public int getReasonForCancellationId() {
        return reasonForCancellationId;
    }

    public void setReasonForCancellationId(int reasonForCancellationId) {
        this.reasonForCancellationId = reasonForCancellationId;
    }

    public String getUriSignature() {
        return uriSignature;
    }

    public void setUriSignature(String uriSignature) {
        this.uriSignature = uriSignature;
    }
}
