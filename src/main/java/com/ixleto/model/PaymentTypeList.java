/*
 * Gson target for a "response" array of payment types. Each PaymentType carries an int id, a
 * method string and two timestamp strings, all read by field name.
 */
package com.ixleto.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaymentTypeList {

    @SerializedName("response")
    private List<PaymentType> paymentTypes;

    public List<PaymentType> getPaymentTypes() {
        return paymentTypes;
    }

    public class PaymentType {
        /**
         * id reads 0 if its key is absent; the string fields stay null.
         */
        private int id;
        private String created_at;
        private String updated_at;
        private String method;

        public int getId() {
            return id;
        }

        public String getCreated_at() {
            return created_at;
        }

        public String getMethod() {
            return method;
        }

        public String getUpdated_at() {
            return updated_at;
        }
    }

}
