/*
 * Gson target for a "response" object with one user_insurance_type_id string, reached as
 * getUserInsuranceType().getUser_insurance_type_id().
 */
package com.ixleto.model;

import com.google.gson.annotations.SerializedName;

public class InsuranceType {

    @SerializedName("response")
    private UserInsuranceType userInsuranceType;

    public UserInsuranceType getUserInsuranceType() {
        return userInsuranceType;
    }

    public class UserInsuranceType {

        private String user_insurance_type_id;

        public String getUser_insurance_type_id() {
            return user_insurance_type_id;
        }
    }
}
