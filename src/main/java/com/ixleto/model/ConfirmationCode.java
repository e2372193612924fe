/*
 * Gson target for a reply whose "response" object carries one phone string. It is reached as
 * getPhone().getPhone(), and the outer call is null if the key is absent.
 */
package com.ixleto.model;

import com.google.gson.annotations.SerializedName;

public class ConfirmationCode {
    @SerializedName("response")
    private Phone phone;

    public Phone getPhone() {
        return phone;
    }

    public class Phone {
        private String phone;

        public String getPhone() {
            return phone;
        }
    }
}
