/*
 * Gson target for a reply whose "response" key holds an array of cancelation reasons. Each array
 * element becomes a CancelationReason whose fields are matched to JSON keys by field name and read
 * through getters only.
 */
package com.ixleto.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CancelationReasonList {

    @SerializedName("response")
    private List<CancelationReason> cancelationReasons;

    /**
     * Null when the reply has no "response" key, and empty when the array is empty.
     */
    public List<CancelationReason> getCancelationReasons() {
        return cancelationReasons;
    }

    public class CancelationReason {
        private int id;
        private String created_at;
        private String message;
        private String updated_at;

        public int getId() {
            return id;
        }

        public String getCreated_at() {
            return created_at;
        }

        public String getMessage() {
            return message;
        }

        public String getUpdated_at() {
            return updated_at;
        }
    }

}
