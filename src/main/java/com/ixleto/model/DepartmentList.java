/*
 * Gson target for a "response" array of departments, each read into a Department by field name.
 * Callers get the whole list through getDepartments and read each entry's fields through getters.
 */
package com.ixleto.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DepartmentList {

    @SerializedName("response")
    private List<Department> departments;

    public List<Department> getDepartments() {
        return departments;
    }

    public class Department {
        /**
         * id is the only numeric field and reads 0 when its key is missing. company_id and the
         * contact fields are strings and stay null when absent.
         */
        private int id;
        private String company_id;
        private String name;
        private String emails;
        private String fax;
        private String phone;

        public String getCompany_id() {
            return company_id;
        }

        public String getName() {
            return name;
        }

        public String getEmails() {
            return emails;
        }

        public String getFax() {
            return fax;
        }

        public int getId() {
            return id;
        }

        public String getPhone() {
            return phone;
        }
    }
}
