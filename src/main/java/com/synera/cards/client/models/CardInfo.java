/*
 * Plain holder for one card's id, name, type and expiry text.
 */
package com.synera.cards.client.models;

public class CardInfo {
   public String cardId;
   public String cardName;
   public String cardType;
   public String expiry;
}
