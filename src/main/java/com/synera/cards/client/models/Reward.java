package com.synera.cards.client.models;

/**
 * One reward of a card's point catalogue, as returned by /v2_get_rewards. pointAmount is the
 * (negative) point change of redeeming it; expireDate 0 means no expiry.
 */
public class Reward {
    public String rewardId;
    public String cardId;
    public String cardName;
    public String name;
    public String displayAmount;
    public int pointAmount;
    public long expireDate;
    public String imagePath;
    public String remark;
}
