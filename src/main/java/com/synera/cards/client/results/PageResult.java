package com.synera.cards.client.results;

import java.util.List;

/**
 * One page of a listing: its items, start offset, total count and success flag.
 */
public class PageResult {
    public int offset;
    public List items;
    public int total;
    public boolean success;
}
