package com.synera.cards.client.models;

/**
 * Plain holder of contact fields, any of which may be null.
 */
public class ContactInfo {
    public String name;
    public String phone;
    public String email;
    public String address;
}
