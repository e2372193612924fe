/*
 * Gson target for a "response" object holding a person's phone, email, names, passport,
 * passport_scan and birth date. Each value is a string read by field name through a getter, with
 * no setters.
 */
package com.ixleto.model;

import com.google.gson.annotations.SerializedName;

public class SavePersonalDetails {

    @SerializedName("response")
    private PersonalDetails personalDetails;

    public PersonalDetails getPersonalDetails() {
        return personalDetails;
    }

    public class PersonalDetails {
        /**
         * Each field stays null when the reply omits its key. Nothing here checks the format of
         * phone, email or birth_date.
         */
        private String phone;
        private String email;
        private String first_name;
        private String last_name;
        private String passport;
        private String passport_scan;
        private String birth_date;

        public String getBirth_date() {
            return birth_date;
        }

        public String getEmail() {
            return email;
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

        public String getPassport_scan() {
            return passport_scan;
        }

        public String getPhone() {
            return phone;
        }
    }

}
