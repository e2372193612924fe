/*
 * Holder for a single response string, which has package access and no setter.
 */
package com.ixleto.model;

public class TokenModel {

    String response;

    public String getResponse() {
        return response;
    }
}
