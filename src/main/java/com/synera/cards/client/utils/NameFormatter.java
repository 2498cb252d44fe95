package com.synera.cards.client.utils;

/**
 * Formats a commenter's name for display. The server sends the text "null" for a missing name,
 * which is shown as an empty name, like a real null.
 */
public class NameFormatter {

    public String format(String name) {
        if (name == null || name.contentEquals("null")) {
            return "";
        }
        return name.trim();
    }
}
