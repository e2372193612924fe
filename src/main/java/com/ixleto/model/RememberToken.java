/*
 * Gson target reading the remember_token string inside the "response" object. Both layers have
 * setters, so a token can also be assembled or replaced by hand.
 */
package com.ixleto.model;

import com.google.gson.annotations.SerializedName;

public class RememberToken {
    @SerializedName("response")
    private RToken token;

    public RToken getToken() {
        return token;
    }

    public void setToken(RToken token) {
        this.token = token;
    }

    public class RToken {
        private String remember_token;

        public String getRemember_token() {
            return remember_token;
        }

        public void setRemember_token(String remember_token) {
            this.remember_token = remember_token;
        }
    }
}
