/*
 * Callback a card calls to show the document-sending card after saving.
 */
package com.ixleto.model.cards;

public interface CardAgentPersonInformationListener {
    void showCardSendingDocument();
}
