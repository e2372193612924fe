/*
 * Gson target for a "response" object with three additional-detail strings: policyholder count,
 * payment method and cancellation reason.
 */
package com.ixleto.model;

import com.google.gson.annotations.SerializedName;

public class SaveAdditionalDetails {

    @SerializedName("response")
    private AdditionalDetails additionalDetails;

    public AdditionalDetails getAdditionalDetails() {
        return additionalDetails;
    }

    public class AdditionalDetails {
        /**
         * All three are strings, so counts and ids arrive as text and stay null when the reply
         * omits them.
         */
        private String number_of_policyholders;
        private String payment_method;
        private String reason_for_cancellation;

        public String getNumber_of_policyholders() {
            return number_of_policyholders;
        }

        public String getPayment_method() {
            return payment_method;
        }

        public String getReason_for_cancellation() {
            return reason_for_cancellation;
        }
    }

}
