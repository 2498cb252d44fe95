/*
 * Builds the SQLite CREATE TABLE statement for the card table once, when the class loads. card_id
 * is the text primary key, and many feature flags and counters get default values.
 */
package com.synera.cards.client.utils;

import helpers.StringUtils;

public class CardTable {
    public static final String createSql;

    static {
        StringBuilder builder = StringUtils.startBuilder("CREATE TABLE ");
        // Arguments run in SQL order: a call's first string is written before its separator and
        // column name. So the table name opens the list and each column's type comes from the
        // following call. Here card_id gets "TEXT NOT NULL PRIMARY KEY" from the next line.
        StringUtils.appendColumn(builder, TableNames.cardTable, "(", "card_id", " ");
        // With card_id as primary key, SQLite rejects inserting a second row with the same
        // card_id.
        StringUtils.appendColumn(builder, "TEXT NOT NULL PRIMARY KEY", ",", "card_type", " ");
        StringUtils.appendColumn(builder, "INTEGER", ",", "cat_id", " ");
        StringUtils.appendColumn(builder, "INTEGER", ",", "category", " ");
        StringUtils.appendColumn(builder, "TEXT", ",", "changed", " ");
        StringUtils.appendColumn(builder, "INTEGER", ",", "created", " ");
        StringUtils.appendColumn(builder, "INTEGER", ",", "expire_date", " ");
        StringUtils.appendColumn(builder, "INTEGER", ",", "flag", " ");
        StringUtils.appendColumn(builder, "INTEGER", ",", "images_id", " ");
        StringUtils.appendColumn(builder, "TEXT", ",", "name", " ");
        StringUtils.appendColumn(builder, "TEXT", ",", "status", " ");
        StringUtils.appendColumn(builder, "TEXT", ",", "tel", " ");
        StringUtils.appendColumn(builder, "TEXT", ",", "thumb_id", " ");
        StringUtils.appendColumn(builder, "TEXT", ",", "unique_id", " ");
        StringUtils.appendColumn(builder, "INTEGER", ",", "unread_feeds", " ");
        // Because of that shift, the DEFAULT 0 written on this url line belongs to unread_feeds,
        // and url gets TEXT from the next line.
        StringUtils.appendColumn(builder, "INTEGER DEFAULT 0", ",", "url", " ");
        StringUtils.appendColumn(builder, "TEXT", ",", "card_description", " ");
        StringUtils.appendColumn(builder, "TEXT", ",", "pin", " ");

        StringUtils.appendColumn(builder, "INTEGER DEFAULT 0", ",", "has_helpdesk", " ");
        StringUtils.appendColumn(builder, "BOOLEAN DEFAULT 0", ",", "has_shop", " ");
        StringUtils.appendColumn(builder, "BOOLEAN DEFAULT 0", ",", "has_shop_buy", " ");
        StringUtils.appendColumn(builder, "BOOLEAN DEFAULT 0", ",", "has_coupon", " ");
        StringUtils.appendColumn(builder, "BOOLEAN DEFAULT 0", ",", "has_self_redeem", " ");
        StringUtils.appendColumn(builder, "BOOLEAN DEFAULT 0", ",", "has_comment", " ");
        // In the same way, DEFAULT 1 here applies to has_comment, and has_point receives BOOLEAN
        // DEFAULT 0 from the following line.
        StringUtils.appendColumn(builder, "BOOLEAN DEFAULT 1", ",", "has_point", " ");
        StringUtils.appendColumn(builder, "BOOLEAN DEFAULT 0", ",", "has_offlinepoint", " ");
        StringUtils.appendColumn(builder, "BOOLEAN DEFAULT 0", ",", "has_commentpost", " ");
        StringUtils.appendColumn(builder, "BOOLEAN DEFAULT 0", ",", "has_referer", " ");
        StringUtils.appendColumn(builder, "BOOLEAN DEFAULT 0", ",", "has_plastic", " ");
        StringUtils.appendColumn(builder, "BOOLEAN DEFAULT 0", ",", "has_credits", " ");
        StringUtils.appendColumn(builder, "BOOLEAN DEFAULT 0", ",", "ooi_id", " ");

        StringUtils.appendColumn(builder, "TEXT", ",", "tags", " ");
        StringUtils.appendColumn(builder, "TEXT", ",", "nears", " ");
        StringUtils.appendColumn(builder, "INTEGER DEFAULT 0", ",", "noti", " ");
        StringUtils.appendColumn(builder, "INTEGER DEFAULT 0", ",", "mnoti", " ");
        StringUtils.appendColumn(builder, "INTEGER DEFAULT 0", ",", "hide", " ");
        StringUtils.appendColumn(builder, "INTEGER DEFAULT 0", ",", "mhide", " ");
        StringUtils.appendColumn(builder, "INTEGER DEFAULT 0", ",", "img_update", " ");
        StringUtils.appendColumn(builder, "TEXT", ",", "level_id", " ");
        StringUtils.appendColumn(builder, "TEXT", ",", "type_coupon", " ");
        StringUtils.appendColumn(builder, "INTEGER DEFAULT 0", ",", "sscreated", " ");
        StringUtils.appendColumn(builder, "INTEGER", ",", "branch", " ");
        StringUtils.appendColumn(builder, "TEXT", ",", "menu_config", " ");
        StringUtils.appendColumn(builder, "TEXT", ",", "unread_app_feeds", " ");
        StringUtils.appendColumn(builder, "INTEGER DEFAULT 0", ",", "unread_app_helpdesk", " ");
        StringUtils.appendColumn(builder, "INTEGER DEFAULT 0", ",", "type_point", " ");
        // finishColumn closes the statement and supplies the type for type_point.
        createSql = StringUtils.finishColumn(builder, "INTEGER DEFAULT 0", ");");
    }
}
