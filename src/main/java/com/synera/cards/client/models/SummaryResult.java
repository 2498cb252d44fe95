/*
 * Result holder with a success flag, a balance, a message and an untyped item list.
 */
package com.synera.cards.client.models;

import java.util.ArrayList;

public class SummaryResult {
    public boolean success;
    public double balance;
    public String message;
    public ArrayList items;
}
