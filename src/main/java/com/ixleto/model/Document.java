/*
 * Gson target reading a "response" object that holds a single int id, reached as getId().getId().
 */
package com.ixleto.model;

import com.google.gson.annotations.SerializedName;

public class Document {

    @SerializedName("response")
    private id id;

    public id getId() {
        return id;
    }

    public class id {
        private int id;

        public int getId() {
            return id;
        }
    }
}
