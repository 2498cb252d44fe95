/*
 * Holds a parsed reply and whether parsing succeeded; the client argument is ignored.
 */
package com.synera.cards.client.utils;

import org.json.JSONObject;

public class ApiResponse {
    public JSONObject json;
    public Boolean success;

    public ApiResponse(ApiClient client) {}
}
