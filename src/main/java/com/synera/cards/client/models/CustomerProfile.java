/*
 * Plain data holder of public fields: ids, currency, price and credit amounts, contact and
 * location details, and several boolean flags.
 */
package com.synera.cards.client.models;

public class CustomerProfile {
    public String cdpid;
    public String cardId;
    public String cdid;
    public String currency;
    public Double price;
    public Double credit;
    public boolean lineEnabled;
    public boolean omiseEnabled;
    public String name;
    public String address;
    public String phone;
    public String imageUrl;
    public Double latitude;
    public Double longitude;
    public boolean canBuy;
    public boolean verified;
    public boolean favorite;
}
