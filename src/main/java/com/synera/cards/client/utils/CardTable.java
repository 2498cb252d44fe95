package com.synera.cards.client.utils;

/**
 * Holds the CREATE TABLE statement for the card table.
 */
public class CardTable {
    public static final String createSql;

    static {
        // Each appendColumn call passes the type of the column named by the call before it, and
        // finishColumn types the last one. Inserting a column therefore shifts types unless both
        // neighbouring calls are edited.
        StringBuilder builder = AppLog.StringUtils.startBuilder("CREATE TABLE ");
        AppLog.StringUtils.appendColumn(builder, TableNames.cardTable, "(", "card_id", " ");
        // This type belongs to card_id, the primary key.
        AppLog.StringUtils.appendColumn(builder, "TEXT NOT NULL PRIMARY KEY", ",", "card_type", " ");
        AppLog.StringUtils.appendColumn(builder, "INTEGER", ",", "cat_id", " ");
        AppLog.StringUtils.appendColumn(builder, "INTEGER", ",", "category", " ");
        AppLog.StringUtils.appendColumn(builder, "TEXT", ",", "changed", " ");
        AppLog.StringUtils.appendColumn(builder, "INTEGER", ",", "created", " ");
        AppLog.StringUtils.appendColumn(builder, "INTEGER", ",", "expire_date", " ");
        AppLog.StringUtils.appendColumn(builder, "INTEGER", ",", "flag", " ");
        AppLog.StringUtils.appendColumn(builder, "INTEGER", ",", "images_id", " ");
        AppLog.StringUtils.appendColumn(builder, "TEXT", ",", "name", " ");
        AppLog.StringUtils.appendColumn(builder, "TEXT", ",", "status", " ");
        AppLog.StringUtils.appendColumn(builder, "TEXT", ",", "tel", " ");
        AppLog.StringUtils.appendColumn(builder, "TEXT", ",", "thumb_id", " ");
        AppLog.StringUtils.appendColumn(builder, "TEXT", ",", "unique_id", " ");
        AppLog.StringUtils.appendColumn(builder, "INTEGER", ",", "unread_feeds", " ");
        // "INTEGER DEFAULT 0" here applies to unread_feeds, and url takes TEXT from the next call.
        AppLog.StringUtils.appendColumn(builder, "INTEGER DEFAULT 0", ",", "url", " ");
        AppLog.StringUtils.appendColumn(builder, "TEXT", ",", "card_description", " ");
        AppLog.StringUtils.appendColumn(builder, "TEXT", ",", "pin", " ");

        AppLog.StringUtils.appendColumn(builder, "INTEGER DEFAULT 0", ",", "has_helpdesk", " ");
        AppLog.StringUtils.appendColumn(builder, "BOOLEAN DEFAULT 0", ",", "has_shop", " ");
        AppLog.StringUtils.appendColumn(builder, "BOOLEAN DEFAULT 0", ",", "has_shop_buy", " ");
        AppLog.StringUtils.appendColumn(builder, "BOOLEAN DEFAULT 0", ",", "has_coupon", " ");
        AppLog.StringUtils.appendColumn(builder, "BOOLEAN DEFAULT 0", ",", "has_self_redeem", " ");
        AppLog.StringUtils.appendColumn(builder, "BOOLEAN DEFAULT 0", ",", "has_comment", " ");
        // DEFAULT 1 here applies to has_comment, not has_point.
        AppLog.StringUtils.appendColumn(builder, "BOOLEAN DEFAULT 1", ",", "has_point", " ");
        AppLog.StringUtils.appendColumn(builder, "BOOLEAN DEFAULT 0", ",", "has_offlinepoint", " ");
        AppLog.StringUtils.appendColumn(builder, "BOOLEAN DEFAULT 0", ",", "has_commentpost", " ");
        AppLog.StringUtils.appendColumn(builder, "BOOLEAN DEFAULT 0", ",", "has_referer", " ");
        AppLog.StringUtils.appendColumn(builder, "BOOLEAN DEFAULT 0", ",", "has_plastic", " ");
        AppLog.StringUtils.appendColumn(builder, "BOOLEAN DEFAULT 0", ",", "has_credits", " ");
        // This type applies to has_credits. ooi_id takes TEXT from the next call.
        AppLog.StringUtils.appendColumn(builder, "BOOLEAN DEFAULT 0", ",", "ooi_id", " ");

        AppLog.StringUtils.appendColumn(builder, "TEXT", ",", "tags", " ");
        AppLog.StringUtils.appendColumn(builder, "TEXT", ",", "nears", " ");
        AppLog.StringUtils.appendColumn(builder, "INTEGER DEFAULT 0", ",", "noti", " ");
        AppLog.StringUtils.appendColumn(builder, "INTEGER DEFAULT 0", ",", "mnoti", " ");
        AppLog.StringUtils.appendColumn(builder, "INTEGER DEFAULT 0", ",", "hide", " ");
        AppLog.StringUtils.appendColumn(builder, "INTEGER DEFAULT 0", ",", "mhide", " ");
        AppLog.StringUtils.appendColumn(builder, "INTEGER DEFAULT 0", ",", "img_update", " ");
        AppLog.StringUtils.appendColumn(builder, "TEXT", ",", "level_id", " ");
        AppLog.StringUtils.appendColumn(builder, "TEXT", ",", "type_coupon", " ");
        AppLog.StringUtils.appendColumn(builder, "INTEGER DEFAULT 0", ",", "sscreated", " ");
        AppLog.StringUtils.appendColumn(builder, "INTEGER", ",", "branch", " ");
        AppLog.StringUtils.appendColumn(builder, "TEXT", ",", "menu_config", " ");
        AppLog.StringUtils.appendColumn(builder, "TEXT", ",", "unread_app_feeds", " ");
        AppLog.StringUtils.appendColumn(builder, "INTEGER DEFAULT 0", ",", "unread_app_helpdesk", " ");
        AppLog.StringUtils.appendColumn(builder, "INTEGER DEFAULT 0", ",", "type_point", " ");
        // Supplies type_point's type and closes the statement.
        createSql = AppLog.StringUtils.finishColumn(builder, "INTEGER DEFAULT 0", ");");
    }
}
