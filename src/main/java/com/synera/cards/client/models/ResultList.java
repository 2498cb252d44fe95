/*
 * Result holder with an int code alongside the success flag, message and untyped items.
 */
package com.synera.cards.client.models;

import java.util.ArrayList;

public class ResultList {
    public boolean success;
    public int code;
    public String message;
    public ArrayList items;
}
