package com.synera.cards.client.results;

import java.util.List;

/**
 * One page of point history: its items, the point balance, the expiring points and a success flag.
 */
public class PageResult {
    public int point;
    public List items;
    public int expirePoint;
    public boolean success;
}
