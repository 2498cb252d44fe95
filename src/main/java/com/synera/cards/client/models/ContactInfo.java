/*
 * Plain data holder for a contact's id, name, phone, email and address.
 */
package com.synera.cards.client.models;

public class ContactInfo {
    public String id;
    public String name;
    public String tel;
    public String email;
    public String address;
}
