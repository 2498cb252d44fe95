/*
 * Plain data holder for a transaction's id, name, amount and time.
 */
package com.synera.cards.client.models;

public class Transaction {
    public String transactionId;
    public String name;
    public double amount;
    public long time;
}
