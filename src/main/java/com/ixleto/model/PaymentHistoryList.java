package com.ixleto.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The agent's payments from the "response" key.
 */
public class PaymentHistoryList {

    @SerializedName("response")
    private List<PaymentHistory> payments;

    public List<PaymentHistory> getPayments() {
        return payments;
    }

    /**
     * date is "yyyy-MM-dd HH:mm:ss"; price is a plain number as text.
     */
    public class PaymentHistory {
        private String date;
        private String package_name;
        private String invoice_id;
        private String price;

        public String getDate() {
            return date;
        }

        public String getPackage_name() {
            return package_name;
        }

        public String getInvoice_id() {
            return invoice_id;
        }

        public String getPrice() {
            return price;
        }
    }
}
