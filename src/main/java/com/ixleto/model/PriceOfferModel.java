/*
 * Mutable holder for a price offer: an id given at construction plus insurance, applicant and
 * contact fields, each read and written through a plain getter and setter. No setter checks or
 * converts its value, so amounts, counts and dates are kept exactly as the strings passed in.
 */
package com.ixleto.model;

public class PriceOfferModel {
    /**
     * There is no no-argument constructor, so every instance starts with an id. setId can still
     * change it later.
     */
    private int id;
    /**
     * String fields stay null until their setter is called.
     */
    private String insurance_program_name;
    private String number_of_insured_persons;
    private String beginning_date;
    /**
     * Kept as an int, unlike the neighbouring text fields, so it reads 0 until setPayment_type
     * runs.
     */
    private int payment_type;
    private String exclusions;
    private String benefits_and_discounts;
    private String comments_police_content;
    /**
     * Cost and amount are text, so any arithmetic needs parsing by the caller, which must handle a
     * null or non-numeric string.
     */
    private String monthly_premium_cost;
    private String insurance_amount;
    private String full_name;
    private String id_number;
    private String city;
    private String address;
    private String telephone;
    private String mail;
    private String occupation;
    private String birth_date;
    /**
     * These four int fields read 0 until their setters run, so a stored 0 cannot be told apart
     * from a value never set.
     */
    private int insurance_name;
    private int insurance_department;
    private int insurance_type;
    private int smoking;

    /**
     * Assigns the id through setId rather than writing the field directly.
     */
    public PriceOfferModel(int id) {
        setId(id);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getInsurance_program_name() {
        return insurance_program_name;
    }

    public void setInsurance_program_name(String insurance_program_name) {
        this.insurance_program_name = insurance_program_name;
    }

    public String getNumber_of_insured_persons() {
        return number_of_insured_persons;
    }

    public void setNumber_of_insured_persons(String number_of_insured_persons) {
        this.number_of_insured_persons = number_of_insured_persons;
    }

    public String getBeginning_date() {
        return beginning_date;
    }

    public void setBeginning_date(String beginning_date) {
        this.beginning_date = beginning_date;
    }

    public int getPayment_type() {
        return payment_type;
    }

    public void setPayment_type(int payment_type) {
        this.payment_type = payment_type;
    }

    public String getExclusions() {
        return exclusions;
    }

    public void setExclusions(String exclusions) {
        this.exclusions = exclusions;
    }

    public String getBenefits_and_discounts() {
        return benefits_and_discounts;
    }

    public void setBenefits_and_discounts(String benefits_and_discounts) {
        this.benefits_and_discounts = benefits_and_discounts;
    }

    public String getComments_police_content() {
        return comments_police_content;
    }

    public void setComments_police_content(String comments_police_content) {
        this.comments_police_content = comments_police_content;
    }

    public String getMonthly_premium_cost() {
        return monthly_premium_cost;
    }

    public void setMonthly_premium_cost(String monthly_premium_cost) {
        this.monthly_premium_cost = monthly_premium_cost;
    }

    public String getInsurance_amount() {
        return insurance_amount;
    }

    public void setInsurance_amount(String insurance_amount) {
        this.insurance_amount = insurance_amount;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getId_number() {
        return id_number;
    }

    public void setId_number(String id_number) {
        this.id_number = id_number;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getBirth_date() {
        return birth_date;
    }

    public void setBirth_date(String birth_date) {
        this.birth_date = birth_date;
    }

    public int getInsurance_name() {
        return insurance_name;
    }

    public void setInsurance_name(int insurance_name) {
        this.insurance_name = insurance_name;
    }

    public int getInsurance_department() {
        return insurance_department;
    }

    public void setInsurance_department(int insurance_department) {
        this.insurance_department = insurance_department;
    }

    public int getInsurance_type() {
        return insurance_type;
    }

    public void setInsurance_type(int insurance_type) {
        this.insurance_type = insurance_type;
    }

    public int getSmoking() {
        return smoking;
    }

    public void setSmoking(int smoking) {
        this.smoking = smoking;
    }
}
