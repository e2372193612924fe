/*
 * Callbacks through which a confirmation card hands control to its host.
 */
package com.ixleto.model.cards;

public interface CardConfirmationFormListener {
    void nextCardSendingDocument();
    void EndCard();
}
