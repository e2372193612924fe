package com.ixleto.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * List of insurance companies from the "response" key.
 */
public class CompanyList {

    @SerializedName("response")
    private List<Company> companies;

    public List<Company> getCompanies() {
        return companies;
    }

    /**
     * logo is the URL of the company's logo image.
     */
    public class Company {
        private int id;
        private String name;
        private String logo;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getLogo() {
            return logo;
        }
    }
}
