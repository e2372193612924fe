/*
 * Gson target for the agent profile. The "response" object binds to the inner UserData, whose
 * fields have getters and no setters. Once parsed, the profile is therefore read-only through this
 * API, and a fresh profile means parsing a new reply.
 */
package com.ixleto.model;

import com.google.gson.annotations.SerializedName;

/**
 * The agent's profile from the "response" object.
 */
public class User {

    @SerializedName("response")
    private UserData data;

    /**
     * Null when the reply lacked a "response" object, so check it before calling
     * getData().getId().
     */
    public UserData getData() {
        return data;
    }

    /**
     * Field names equal the JSON keys. The fax counts arrive as numeric strings.
     */
    public class UserData {
        /**
         * The only numeric field. When the key is absent it keeps Java's default of 0, while every
         * String field stays null.
         */
        private int id;
        private String first_name;
        private String second_name;
        private String email;
        private String id_number;
        private String phone;
        private String insurance_agency;
        private String street;
        private String house_number;
        private String zip_code;
        private String city;
        private String mailbox;
        private String status;
        private String package_type_id;
        /**
         * Both fax counts arrive as strings, so any remaining count needs both parsed first. For
         * "50" and "12" that gives 38, and a null or non-numeric value makes the parse fail.
         */
        private String faxes_total;
        private String faxes_sent;
        private String logo_file_id;
        private String logo;

        public int getId() {
            return id;
        }

        public String getFirst_name() {
            return first_name;
        }

        public String getSecond_name() {
            return second_name;
        }

        public String getEmail() {
            return email;
        }

        public String getId_number() {
            return id_number;
        }

        public String getPhone() {
            return phone;
        }

        public String getInsurance_agency() {
            return insurance_agency;
        }

        public String getStreet() {
            return street;
        }

        public String getHouse_number() {
            return house_number;
        }

        public String getZip_code() {
            return zip_code;
        }

        public String getCity() {
            return city;
        }

        public String getMailbox() {
            return mailbox;
        }

        public String getFaxes_total() {
            return faxes_total;
        }

        public String getFaxes_sent() {
            return faxes_sent;
        }

        public String getLogo() {
            return logo;
        }
    }
}
