/*
 * Gson target for one user action. The "response" object carries a status, PDF and PNG file lists,
 * a type and a nested points object with send and signature dates. Every layer has setters, so the
 * parsed object can also be filled or edited in code.
 */
package com.ixleto.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserActionData {

    @SerializedName("response")
    private UserActionDataSubclass response;

    public UserActionDataSubclass getResponse() {
        return response;
    }

    public void setResponse(UserActionDataSubclass response) {
        this.response = response;
    }

    public class UserActionDataSubclass {
        /**
         * The JSON key "status" is stored in action_status and reached through getActionStatus and
         * setActionStatus rather than accessors named after the field.
         */
        @SerializedName("status")
        String action_status;
        /**
         * The JSON keys pdf_files and png_files map to camelCase fields. Each list is null if its
         * key is missing.
         */
        @SerializedName("pdf_files")
        private List<String> pdfFiles;
        @SerializedName("png_files")
        private List<String> pngFiles;
        private String type;
        /**
         * Bound to the JSON key "points" by its field name, although its accessors are getPoint
         * and setPoint.
         */
        private Point points;

        public List<String> getPdfFiles() {
            return pdfFiles;
        }

        public void setPdfFiles(List<String> pdfFiles) {
            this.pdfFiles = pdfFiles;
        }

        public List<String> getPngFiles() {
            return pngFiles;
        }

        public void setPngFiles(List<String> pngFiles) {
            this.pngFiles = pngFiles;
        }

        public String getActionStatus() {
            return action_status;
        }

        public void setActionStatus(String status) {
            this.action_status = status;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public Point getPoint() {
            return points;
        }

        public void setPoint(Point points) {
            this.points = points;
        }

        public class Point {
            private String send_date;
            private String signature_date;

            public String getSend_date() {
                return send_date;
            }

            public void setSend_date(String send_date) {
                this.send_date = send_date;
            }

            public String getSignature_date() {
                return signature_date;
            }

            public void setSignature_date(String signature_date) {
                this.signature_date = signature_date;
            }
        }
    }
}
