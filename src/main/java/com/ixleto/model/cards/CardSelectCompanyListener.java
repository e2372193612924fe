package com.ixleto.model.cards;

public interface CardSelectCompanyListener {
    void nextCardInsuranceDetails();
    void callIsCanceled();
    boolean isCompanySelected();
    /**
     * Despite the parameter name, the cards pass whether a company is currently chosen.
     */
    void companySelected(boolean visibility);
}
