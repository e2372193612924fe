/*
 * Gson target for a "response" array of user actions. Each UserAction holds raw string codes for
 * status and type, and its getters translate those codes into Android string and color resource
 * ids for display. Codes are compared with equalsIgnoreCase against fixed strings, and an unknown
 * code yields 0.
 */
package com.ixleto.model;

import com.google.gson.annotations.SerializedName;
import com.ixleto.R;

import java.util.List;

public class UserActionList {

    @SerializedName("response")
    private List<UserAction> userActionList;

    public List<UserAction> getUserActionList() {
        return userActionList;
    }


    public class UserAction {

        /**
         * Status codes matched against status. Each one maps to one string resource and one color
         * resource in the getters below.
         */
        private static final String STATUS_TO_SIGN = "1";
        private static final String STATUS_IN_PROGRESS = "2";
        private static final String STATUS_SUCCESS = "3";
        private static final String STATUS_ERROR = "4";
        /**
         * Type codes matched against type by getTypeText. They reuse the same digits as the status
         * codes but form a separate set.
         */
        private static final String TYPE_DOC_FOR_SIGNATURE = "3";
        private static final String TYPE_FAX_EMAIL = "2";
        private static final String TYPE_POLIS_CANCELLATION = "1";
        private static final String TYPE_PRICE_OFFER = "4";

        private int id;
        private String document_id;
        private String status;
        private String receiver_name;
        private String type;
        private String created_at;

        public int getId() {
            return id;
        }

        /**
         * Tests the four status codes in turn and returns the matching string resource id; for
         * example, status "2" gives R.string.status_in_progress. Any other value returns 0, which
         * is not a valid Android resource id, so callers must check for it. status must be
         * non-null, since equalsIgnoreCase is called on it.
         */
        public int getStatusText() {
            int statusId = 0;
            if (status.equalsIgnoreCase(STATUS_TO_SIGN)) {
                statusId = R.string.status_to_sign;
            } else if (status.equalsIgnoreCase(STATUS_IN_PROGRESS)) {
                statusId = R.string.status_in_progress;
            } else if (status.equalsIgnoreCase(STATUS_SUCCESS)) {
                statusId = R.string.status_success;
            } else if (status.equalsIgnoreCase(STATUS_ERROR)) {
                statusId = R.string.status_error;
            }
            return statusId;
        }

        /**
         * Same matching as getStatusText but returns a color resource id. For example, "4" gives
         * R.color.colorStatusError, and an unknown code gives 0.
         */
        public int getStatusColor() {
            int statusId = 0;
            if (status.equalsIgnoreCase(STATUS_TO_SIGN)) {
                statusId = R.color.colorStatusToSign;
            } else if (status.equalsIgnoreCase(STATUS_IN_PROGRESS)) {
                statusId = R.color.colorStatusInProgress;
            } else if (status.equalsIgnoreCase(STATUS_SUCCESS)) {
                statusId = R.color.colorStatusSuccess;
            } else if (status.equalsIgnoreCase(STATUS_ERROR)) {
                statusId = R.color.colorStatusError;
            }
            return statusId;
        }

        /**
         * Maps type codes to string resources; for example, "1" gives
         * R.string.type_polis_cancellation. type must be non-null, and unknown values return 0.
         */
        public int getTypeText() {
            int typeId = 0;
            if (type.equalsIgnoreCase(TYPE_DOC_FOR_SIGNATURE)) {
                typeId = R.string.type_doc_for_signature;
            } else if (type.equalsIgnoreCase(TYPE_FAX_EMAIL)) {
                typeId = R.string.type_fax_email;
            } else if (type.equalsIgnoreCase(TYPE_POLIS_CANCELLATION)) {
                typeId = R.string.type_polis_cancellation;
            } else if (type.equalsIgnoreCase(TYPE_PRICE_OFFER)) {
                typeId = R.string.type_price_offer;
            }
            return typeId;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getDocument_id() {
            return document_id;
        }

        public void setDocument_id(String document_id) {
            this.document_id = document_id;
        }

        public String getReceiver_name() {
            return receiver_name;
        }

        public void setReceiver_name(String receiver_name) {
            this.receiver_name = receiver_name;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }
    }
}
