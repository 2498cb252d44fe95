/*
 * A plain holder for a numeric code and four public strings, which default to 0 and null.
 */
package com.synera.cards.client.utils;

public class ResponseData {
    public int code;
    public String first;
    public String second;
    public String third;
    public String fourth;
}
