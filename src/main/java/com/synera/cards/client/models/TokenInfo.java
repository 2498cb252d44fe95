package com.synera.cards.client.models;

/**
 * Plain holder for an access token, a refresh token and their expiry; also one row of the orders list.
 */
public class TokenInfo {
    public String accessToken;
    public String refreshToken;
    public String tokenType;
    public String scope;
    public long expiresAt;
    public String orderId;
    public long updateDate;
    public String status;
    public String statusName;
    public String image;
}
