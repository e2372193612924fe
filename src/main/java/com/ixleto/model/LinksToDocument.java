/*
 * Gson target for a "response" object with two string values keyed pdf and png. Each stays null if
 * its key is missing.
 */
package com.ixleto.model;

import com.google.gson.annotations.SerializedName;

public class LinksToDocument {

    @SerializedName("response")
    private Links links;

    public Links getLinks() {
        return links;
    }

    public class Links{
        private String pdf;
        private String png;

        public String getPdf() {
            return pdf;
        }

        public String getPng() {
            return png;
        }
    }
}
