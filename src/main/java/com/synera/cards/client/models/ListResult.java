/*
 * Result holder with a success flag, a message and an untyped item list.
 */
package com.synera.cards.client.models;

import java.util.ArrayList;

public class ListResult {
    public boolean success;
    public String message;
    public ArrayList items;
}
