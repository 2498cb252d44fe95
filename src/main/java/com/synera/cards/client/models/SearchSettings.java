package com.synera.cards.client.models;

public class SearchSettings {
    public String query;
    public String category;
    public String sortBy;
    public String orderBy;
    public boolean nearby;
    public int offset;
    public int limit;
    public long timestamp;
    public int page;
    /**
     * Paging starts with more to load, nothing loading and a total of zero.
     */
    public boolean hasMore = true;
    public boolean loading = false;
    public int total = 0;
    /**
     * The online card fields. page holds the card's absolute position in the result list (the
     * request offset plus its index), and -1 on the last card of the last page.
     */
    public String cardId;
    public String name;
    public String description;
    public String image;
    public int price;
    /**
     * 0 none, 1 new, 2 hot, 3 unverified.
     */
    public int status;
    /**
     * 0 not subscribed, 1 waiting, 2 subscribed.
     */
    public int subscribeState;
    public boolean subscribed;
    public boolean pending;
    public boolean selfSubscribe;
    public boolean full;
    public boolean hidden;
    /**
     * Expiry in epoch seconds, 0 for none.
     */
    public long expireTime;
}
