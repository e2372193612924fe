/*
 * Declares a single callback, showDocument, with no arguments and no result.
 */
package com.ixleto.model.cards;

public interface CardHistoryItemListener {
    void showDocument();
}
