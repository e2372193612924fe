/*
 * Callback through which the price card hands the built price offer onward.
 */
package com.ixleto.model.cards;

import com.ixleto.model.PriceOfferModel;

public interface CardDetailsPriceListener {
    void showAgentPersonInformation(PriceOfferModel model);
}
