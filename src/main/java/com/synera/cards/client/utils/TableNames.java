/*
 * Table names that the CREATE TABLE builders read when their classes first load.
 */
package com.synera.cards.client.utils;

public class TableNames {
    public static String cardTable = "card";
    public static String newsTable = "news";
    public static String cardsOnlineTable = "cards_online";
    public static String cardsMsgTable = "cards_msg";
}
