package com.ixleto.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * List of insurance types from the "response" key. email and phone are given by the fax variant
 * of the list only.
 */
public class InsuranceTypeList {

    @SerializedName("response")
    private List<InsuranceType> insuranceTypes;

    public List<InsuranceType> getInsuranceTypes() {
        return insuranceTypes;
    }

    public class InsuranceType {
        private int id;
        private String name;
        private String email;
        private String phone;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        public String getPhone() {
            return phone;
        }
    }
}
