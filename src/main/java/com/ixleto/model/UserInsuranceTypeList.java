/*
 * Gson target for a "response" array of insurance types, each with an int id and a name. id is 0
 * and name is null when their keys are missing.
 */
package com.ixleto.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserInsuranceTypeList {

    @SerializedName("response")
    private List<UserInsuranceType> userInsuranceTypes;

    public List<UserInsuranceType> getUserInsuranceTypes() {
        return userInsuranceTypes;
    }

    public class UserInsuranceType {
        private int id;
        private String name;

        public String getName() {
            return name;
        }

        public int getId() {
            return id;
        }
    }

}
