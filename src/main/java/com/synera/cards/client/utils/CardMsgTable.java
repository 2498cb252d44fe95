package com.synera.cards.client.utils;

/**
 * Holds the CREATE TABLE for card messages; it has no primary key.
 */
public class CardMsgTable {
    public static final String createSql;

    static {
        StringBuilder builder = AppLog.StringUtils.startBuilder("CREATE TABLE ");
        AppLog.StringUtils.appendColumn(builder, TableNames.cardsMsgTable, "(", "card_id", " ");
        // The type goes to card_id. The extra spaces in separators do not change the SQL.
        AppLog.StringUtils.appendColumn(builder, "TEXT", " ,", "msg_id", " ");
        AppLog.StringUtils.appendColumn(builder, "TEXT", ", ", "msg", " ");
        AppLog.StringUtils.appendColumn(builder, "TEXT", ", ", "timestamp", " ");
        AppLog.StringUtils.appendColumn(builder, "INTEGER", ", ", "image", " ");
        AppLog.StringUtils.appendColumn(builder, "TEXT", ", ", "usertype", " ");
        AppLog.StringUtils.appendColumn(builder, "TEXT", ", ", "username", " ");
        AppLog.StringUtils.appendColumn(builder, "TEXT", ", ", "status", " ");
        createSql = AppLog.StringUtils.finishColumn(builder, "TEXT", ");");
    }
}
