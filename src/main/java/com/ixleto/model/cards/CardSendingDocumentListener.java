/*
 * Callbacks the sending card uses to report progress and move the user on.
 */
package com.ixleto.model.cards;

public interface CardSendingDocumentListener {
    void previousAnimation();
    void redirectUser();
    void isSendingFax(boolean sending);
    void closeCard();
}
