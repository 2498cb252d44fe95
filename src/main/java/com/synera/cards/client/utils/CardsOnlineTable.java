package com.synera.cards.client.utils;

/**
 * Holds the CREATE TABLE for online cards, keyed by _id.
 */
public class CardsOnlineTable {
    public static final String createSql;

    static {
        StringBuilder builder = AppLog.StringUtils.startBuilder("CREATE TABLE ");
        AppLog.StringUtils.appendColumn(builder, TableNames.cardsOnlineTable, "(", "_id", " ");
        // This type makes _id the text primary key that "_id like ?" lookups use.
        AppLog.StringUtils.appendColumn(builder, "TEXT NOT NULL PRIMARY KEY", ",", "name", " ");
        AppLog.StringUtils.appendColumn(builder, "TEXT", ",", "price", " ");
        AppLog.StringUtils.appendColumn(builder, "TEXT", ",", "merchant", " ");
        AppLog.StringUtils.appendColumn(builder, "TEXT", ",", "image", " ");
        AppLog.StringUtils.appendColumn(builder, "TEXT", ",", "category", " ");
        AppLog.StringUtils.appendColumn(builder, "TEXT", ",", "benefits", " ");
        AppLog.StringUtils.appendColumn(builder, "TEXT", ",", "cat_id", " ");
        AppLog.StringUtils.appendColumn(builder, "TEXT", ",", "code", " ");
        AppLog.StringUtils.appendColumn(builder, "TEXT", ",", "created", " ");
        // Types follow the previous call's column, so this INTEGER types created and description
        // gets TEXT.
        AppLog.StringUtils.appendColumn(builder, "INTEGER", ",", "description", " ");
        AppLog.StringUtils.appendColumn(builder, "TEXT", ",", "expired", " ");
        AppLog.StringUtils.appendColumn(builder, "INTEGER", ",", "greeting_msg", " ");
        AppLog.StringUtils.appendColumn(builder, "TEXT", ",", "merchant_name", " ");
        AppLog.StringUtils.appendColumn(builder, "TEXT", ",", "merchant_tel", " ");
        AppLog.StringUtils.appendColumn(builder, "TEXT", ",", "merchant_url", " ");
        AppLog.StringUtils.appendColumn(builder, "TEXT", ",", "mid", " ");
        AppLog.StringUtils.appendColumn(builder, "TEXT", ",", "need_verify", " ");
        AppLog.StringUtils.appendColumn(builder, "BOOLEAN", ",", "period", " ");
        AppLog.StringUtils.appendColumn(builder, "INTEGER", ",", "status", " ");
        AppLog.StringUtils.appendColumn(builder, "TEXT", ",", "subscribed", " ");
        AppLog.StringUtils.appendColumn(builder, "INTEGER", ",", "has_shop", " ");
        AppLog.StringUtils.appendColumn(builder, "BOOLEAN DEFAULT 0", ",", "has_shop_buy", " ");
        AppLog.StringUtils.appendColumn(builder, "BOOLEAN DEFAULT 0", ",", "updated", " ");
        AppLog.StringUtils.appendColumn(builder, "INTEGER", ",", "has_helpdesk", " ");
        AppLog.StringUtils.appendColumn(builder, "BOOLEAN DEFAULT 0", ",", "verify_code", " ");
        AppLog.StringUtils.appendColumn(builder, "TEXT", ",", "ordering", " ");
        // "INTEGER DEFAULT 0" applies to ordering, and referer_code takes TEXT.
        AppLog.StringUtils.appendColumn(builder, "INTEGER DEFAULT 0", ",", "referer_code", " ");
        AppLog.StringUtils.appendColumn(builder, "TEXT", ",", "treferer_code", " ");
        AppLog.StringUtils.appendColumn(builder, "TEXT", ",", "plastic_code", " ");
        AppLog.StringUtils.appendColumn(builder, "TEXT", ",", "tplastic_code", " ");

        AppLog.StringUtils.appendColumn(builder, "TEXT", ",", "plastic_card_img", " ");
        AppLog.StringUtils.appendColumn(builder, "TEXT", ",", "plastic_card_back_img", " ");
        AppLog.StringUtils.appendColumn(builder, "TEXT", ",", "level", " ");
        AppLog.StringUtils.appendColumn(builder, "TEXT", ",", "level_id", " ");
        AppLog.StringUtils.appendColumn(builder, "TEXT", ",", "branch", " ");
        AppLog.StringUtils.appendColumn(builder, "TEXT", ",", "self_subscribe", " ");
        AppLog.StringUtils.appendColumn(builder, "BOOLEAN DEFAULT 0", ",", "ooi_id", " ");
        AppLog.StringUtils.appendColumn(builder, "TEXT", ",", "tags", " ");
        AppLog.StringUtils.appendColumn(builder, "TEXT", ",", "img_updated", " ");
        AppLog.StringUtils.appendColumn(builder, "TEXT", ",", "publish", " ");
        // "TEXT DEFAULT 'N'" applies to publish, not statusonline.
        AppLog.StringUtils.appendColumn(builder, "TEXT DEFAULT 'N'", ",", "statusonline", " ");
        // Types statusonline and closes the statement.
        createSql = AppLog.StringUtils.finishColumn(builder, "TEXT", ");");
    }
}
