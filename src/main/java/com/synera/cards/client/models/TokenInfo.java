package com.synera.cards.client.models;

/**
 * Plain holder for an access token, a refresh token and their expiry.
 */
public class TokenInfo {
    public String accessToken;
    public String refreshToken;
    public String tokenType;
    public String scope;
    public long expiresAt;
}
