/*
 * Gson target for a reply whose "response" object carries the saved address. The field names match
 * the JSON keys, so zip_code and house_number bind as written.
 */
package com.ixleto.model;

import com.google.gson.annotations.SerializedName;

/**
 * Address fields the server saved, read from the "response" object.
 */
public class SaveAddressFields {

    @SerializedName("response")
    private AddressFields addressFields;

    /**
     * Null when the reply had no "response" object. Each inner field is likewise null when its key
     * is missing.
     */
    public AddressFields getAddressFields() {
        return addressFields;
    }

    public class AddressFields {
        private String street;
        private String city;
        private String zip_code;
        private String house_number;

        public String getStreet() {
            return street;
        }

        public String getCity() {
            return city;
        }

        public String getZip_code() {
            return zip_code;
        }

        public String getHouse_number() {
            return house_number;
        }
    }
}
