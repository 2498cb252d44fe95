/*
 * Builds the SQLite CREATE TABLE statement for the card message table once, when the class loads,
 * and keeps it as a constant covering eight columns from card_id to status.
 */
package com.synera.cards.client.utils;

import helpers.StringUtils;

public class CardMsgTable {
    public static final String createSql;

    static {
        StringBuilder builder = StringUtils.startBuilder("CREATE TABLE ");
        // Arguments run in SQL order: a call's first string is written before its separator and
        // column name. So each column's type comes from the next call, and finishColumn supplies
        // the type for status.
        StringUtils.appendColumn(builder, TableNames.cardsMsgTable, "(", "card_id", " ");
        StringUtils.appendColumn(builder, "TEXT", " ,", "msg_id", " ");
        StringUtils.appendColumn(builder, "TEXT", ", ", "msg", " ");
        StringUtils.appendColumn(builder, "TEXT", ", ", "timestamp", " ");
        StringUtils.appendColumn(builder, "INTEGER", ", ", "image", " ");
        StringUtils.appendColumn(builder, "TEXT", ", ", "usertype", " ");
        StringUtils.appendColumn(builder, "TEXT", ", ", "username", " ");
        StringUtils.appendColumn(builder, "TEXT", ", ", "status", " ");
        createSql = StringUtils.finishColumn(builder, "TEXT", ");");
    }
}
