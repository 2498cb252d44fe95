package com.synera.cards.client.models;

/**
 * latitude and longitude are boxed Doubles, so unlike the flags they can be null.
 */
public class CustomerProfile {
    public String id;
    public String name;
    public String address;
    public String phone;
    public String imageUrl;
    public Double latitude;
    public Double longitude;
    public boolean active;
    public boolean verified;
    public boolean favorite;
}
