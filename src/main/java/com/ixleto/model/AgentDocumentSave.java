/*
 * Gson target for a server reply whose "response" object holds the saved cancellation document.
 * getAgentDocument hands back the nested AgentDocument. Its fields carry the JSON keys' snake_case
 * names, so they bind without annotations, and nothing here can change them after parsing.
 */
package com.ixleto.model;

import com.google.gson.annotations.SerializedName;

/**
 * Fields of an agent's cancellation document that the server saved, read from the "response"
 * object.
 */
public class AgentDocumentSave {

    @SerializedName("response")
    private AgentDocument agentDocument;

    /**
     * Null when the reply carried no "response" object, so check it before reading any field.
     */
    public AgentDocument getAgentDocument() {
        return agentDocument;
    }

    /**
     * Every field is a String, the ids too, so company_id and department_id must be parsed before
     * use as numbers. A key missing from the reply leaves its field null, not "".
     */
    public class AgentDocument {
        private String company_id;
        private String department_id;
        private String number_of_policy;
        private String first_name;
        private String last_name;
        private String passport;
        private String phone;
        private String email;
        private String street;
        private String city;
        private String zip_code;
        private String house_number;

        public String getCompany_id() {
            return company_id;
        }

        public String getDepartment_id() {
            return department_id;
        }

        public String getNumber_of_policy() {
            return number_of_policy;
        }

        public String getFirst_name() {
            return first_name;
        }

        public String getLast_name() {
            return last_name;
        }

        public String getPassport() {
            return passport;
        }

        public String getPhone() {
            return phone;
        }

        public String getEmail() {
            return email;
        }

        public String getStreet() {
            return street;
        }

        public String getCity() {
            return city;
        }

        public String getZip_code() {
            return zip_code;
        }

        public String getHouse_number() {
            return house_number;
        }
    }
}
