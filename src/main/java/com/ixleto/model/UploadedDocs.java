package com.ixleto.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Links of the files that a fax or e-mail send uploaded, from the "response" key.
 */
public class UploadedDocs {

    @SerializedName("response")
    private List<String> files;

    public List<String> getFiles() {
        return files;
    }
}
