/*
 * Gson target that parses the "response" array into the element type borrowed from
 * UserInsuranceTypeList, each item holding an id and a name.
 */
package com.ixleto.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserModel {

    @SerializedName("response")
    private List<UserInsuranceTypeList.UserInsuranceType> userInsuranceTypes;

    public List<UserInsuranceTypeList.UserInsuranceType> getUserInsuranceTypes() {
        return userInsuranceTypes;
    }

    public class UserInsuranceType{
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
