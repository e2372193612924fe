/*
 * Gson target for replies whose "response" is a list of strings. Unlike most models here it has a
 * setter, so callers can also fill it.
 */
package com.ixleto.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EmptyResponse {

    @SerializedName("response")
    private List<String> emptyResponse;

    public List<String> getEmptyResponse() {
        return emptyResponse;
    }

    public void setEmptyResponse(List<String> emptyResponse) {
        this.emptyResponse = emptyResponse;
    }
}
