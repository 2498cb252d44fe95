package com.synera.cards.client.models;

/**
 * Plain record of one transaction with its amount and a long timestamp.
 */
public class Transaction {
    public String id;
    public String description;
    public double amount;
    public long timestamp;
}
