/*
 * Gson target keeping the "response" array as a raw List, so its elements come back as Gson's
 * generic values.
 */
package com.ixleto.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConfirmThePhoneNumber {
    @SerializedName("response")
    private List response;

    public List getResponse() {
        return response;
    }
}
