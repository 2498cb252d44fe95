/*
 * Plain holder pairing a status string, numeric code and message.
 */
package com.synera.cards.client.models;

public class ApiResult {
    public String status;
    public int code;
    public String message;
}
