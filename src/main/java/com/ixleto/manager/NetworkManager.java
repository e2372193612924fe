/*
 * Holds one process-wide NetworkManager with the DocumentDetails and PriceOfferModel currently
 * being edited, so several screens can share the same objects. Objects are created with
 * createDocumentDetails and createPriceOffer and read through the getters. They are reset field by
 * field in place by the clear methods, or dropped to null by clearNetworkManager.
 */
package com.ixleto.manager;

import com.ixleto.model.DocumentDetails;
import com.ixleto.model.PriceOfferModel;

public class NetworkManager {

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static NetworkManager ourInstance;

    private DocumentDetails documentDetails = null;

    private PriceOfferModel priceOffer = null;


    public static NetworkManager getInstance() {

        if (ourInstance == null) {
            ourInstance = new NetworkManager();
        }
        return ourInstance;
    }

    /**
     * Drops both references, so both getters return null until the create or set methods run
     * again.
     */
    public void clearNetworkManager() {
        documentDetails = null;
        priceOffer = null;
    }

    private NetworkManager() {

    }

    /**
     * Resets the existing offer in place instead of replacing it, so every holder of the same
     * object sees the reset. Ids and the int selection fields go to -1, strings to empty and
     * smoking to 0. Throws NullPointerException if no offer exists, since nothing here catches it.
     */
    public void clearPriceOffer(){

        PriceOfferModel priceOfferModel = getPriceOffer();
        priceOfferModel.setId(-1);
        priceOfferModel.setCity("");
        priceOfferModel.setAddress("");
        priceOfferModel.setBeginning_date("");
        priceOfferModel.setBirth_date("");
        priceOfferModel.setBenefits_and_discounts("");
        priceOfferModel.setComments_police_content("");
        priceOfferModel.setFull_name("");
        priceOfferModel.setExclusions("");
        priceOfferModel.setId_number("");
        priceOfferModel.setInsurance_amount("");
        priceOfferModel.setInsurance_department(-1);
        priceOfferModel.setInsurance_name(-1);
        priceOfferModel.setInsurance_program_name("");
        priceOfferModel.setInsurance_type(-1);
        priceOfferModel.setSmoking(0);
        priceOfferModel.setNumber_of_insured_persons("");
        priceOfferModel.setPayment_type(-1);
        priceOfferModel.setMonthly_premium_cost("");
        priceOfferModel.setTelephone("");
        priceOfferModel.setMail("");
        priceOfferModel.setOccupation("");

    }

    /**
     * Replaces any current offer with a new model for the given id.
     */
    public void createPriceOffer(int id) {
        priceOffer = new PriceOfferModel(id);
    }

    /**
     * Same in-place reset for the document, with verifySms set to false. A NullPointerException,
     * such as when no document was created, is caught and only its stack trace printed.
     */
    public void clearDocument() {
        try {
            DocumentDetails documentDetails = getDocumentDetails();
            documentDetails.setDocumentId(-1);
            documentDetails.setCompanyId(-1);
            documentDetails.setDepartmentId(-1);
            documentDetails.setPolicyNumber("");
            documentDetails.setInsuranceTypeId(-1);
            documentDetails.setFirstName("");
            documentDetails.setLastName("");
            documentDetails.setPassportId(-1);
            documentDetails.setUrlPassportScan("");
            documentDetails.setBirthday("");
            documentDetails.setPhoneNumber("");
            documentDetails.setVerifySms(false);
            documentDetails.setEmail("");
            documentDetails.setStreet("");
            documentDetails.setHouseNumber("");
            documentDetails.setCity("");
            documentDetails.setZipCode("");
            documentDetails.setNumberOfInsured("");
            documentDetails.setPaymentMethod("");
            documentDetails.setReasonForCancellationId(-1);
            documentDetails.setUriSignature("");
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }


    public void createDocumentDetails() {
        documentDetails = new DocumentDetails();

    }

    public DocumentDetails getDocumentDetails() {

        return documentDetails;
    }

    public PriceOfferModel getPriceOffer() {

        return priceOffer;
    }

    /**
     * Lets a caller install an existing model instead of creating a new one.
     */
    public void setPriceOffer(PriceOfferModel priceOffer) {
        this.priceOffer = priceOffer;
    }

}
