package com.ixleto.model.cards;

public interface CardSelectCompanyListener {
    void nextCardInsuranceDetails();
    void callIsCanceled();
    boolean isCompanySelected();
    /**
     * The cards pass whether a company is currently chosen.
     */
    void companySelected(boolean selected);
}
