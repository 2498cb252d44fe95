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
}
