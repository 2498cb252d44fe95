/*
 * Holds an error's numeric code, message, title and detail as public fields.
 */
package com.synera.cards.client.results;

public class ErrorInfo {
    public int code;
    public String message;
    public String title;
    public String detail;
}
