/*
 * Gson target for a "response" object holding an insurance type id and a policy number. Both are
 * read through AccountDetails getters.
 */
package com.ixleto.model;

import com.google.gson.annotations.SerializedName;

public class InsuranceAccountDetails {

    @SerializedName("response")
    private AccountDetails accountDetails;

    public AccountDetails getAccountDetails() {
        return accountDetails;
    }

    public class AccountDetails {
        /**
         * Both fields are strings, so numeric-looking values arrive as text and stay null when the
         * reply omits them.
         */
        private String insurance_type_id;
        private String number_of_policy;

        public String getInsurance_type_id() {
            return insurance_type_id;
        }

        public String getNumber_of_policy() {
            return number_of_policy;
        }
    }
}
