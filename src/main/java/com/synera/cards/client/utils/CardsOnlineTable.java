/*
 * Builds the SQLite CREATE TABLE statement for the online cards table once, when the class loads.
 * The table is keyed by a text _id and holds listing, merchant, plastic-card and level columns.
 */
package com.synera.cards.client.utils;

import helpers.StringUtils;

public class CardsOnlineTable {
    public static final String createSql;

    static {
        StringBuilder builder = StringUtils.startBuilder("CREATE TABLE ");
        // Arguments run in SQL order, so each column's type is passed in the call after it. _id
        // receives "TEXT NOT NULL PRIMARY KEY" from the next line.
        StringUtils.appendColumn(builder, TableNames.cardsOnlineTable, "(", "_id", " ");
        StringUtils.appendColumn(builder, "TEXT NOT NULL PRIMARY KEY", ",", "name", " ");
        StringUtils.appendColumn(builder, "TEXT", ",", "price", " ");
        StringUtils.appendColumn(builder, "TEXT", ",", "merchant", " ");
        StringUtils.appendColumn(builder, "TEXT", ",", "image", " ");
        StringUtils.appendColumn(builder, "TEXT", ",", "category", " ");
        StringUtils.appendColumn(builder, "TEXT", ",", "benefits", " ");
        StringUtils.appendColumn(builder, "TEXT", ",", "cat_id", " ");
        StringUtils.appendColumn(builder, "TEXT", ",", "code", " ");
        StringUtils.appendColumn(builder, "TEXT", ",", "created", " ");
        // Because of that shift, this INTEGER belongs to created, and description gets TEXT from
        // the following line.
        StringUtils.appendColumn(builder, "INTEGER", ",", "description", " ");
        StringUtils.appendColumn(builder, "TEXT", ",", "expired", " ");
        StringUtils.appendColumn(builder, "INTEGER", ",", "greeting_msg", " ");
        StringUtils.appendColumn(builder, "TEXT", ",", "merchant_name", " ");
        StringUtils.appendColumn(builder, "TEXT", ",", "merchant_tel", " ");
        StringUtils.appendColumn(builder, "TEXT", ",", "merchant_url", " ");
        StringUtils.appendColumn(builder, "TEXT", ",", "mid", " ");
        StringUtils.appendColumn(builder, "TEXT", ",", "need_verify", " ");
        StringUtils.appendColumn(builder, "BOOLEAN", ",", "period", " ");
        StringUtils.appendColumn(builder, "INTEGER", ",", "status", " ");
        StringUtils.appendColumn(builder, "TEXT", ",", "subscribed", " ");
        StringUtils.appendColumn(builder, "INTEGER", ",", "has_shop", " ");
        StringUtils.appendColumn(builder, "BOOLEAN DEFAULT 0", ",", "has_shop_buy", " ");
        StringUtils.appendColumn(builder, "BOOLEAN DEFAULT 0", ",", "updated", " ");
        StringUtils.appendColumn(builder, "INTEGER", ",", "has_helpdesk", " ");
        StringUtils.appendColumn(builder, "BOOLEAN DEFAULT 0", ",", "verify_code", " ");
        StringUtils.appendColumn(builder, "TEXT", ",", "ordering", " ");
        StringUtils.appendColumn(builder, "INTEGER DEFAULT 0", ",", "referer_code", " ");
        StringUtils.appendColumn(builder, "TEXT", ",", "treferer_code", " ");
        StringUtils.appendColumn(builder, "TEXT", ",", "plastic_code", " ");
        StringUtils.appendColumn(builder, "TEXT", ",", "tplastic_code", " ");

        StringUtils.appendColumn(builder, "TEXT", ",", "plastic_card_img", " ");
        StringUtils.appendColumn(builder, "TEXT", ",", "plastic_card_back_img", " ");
        StringUtils.appendColumn(builder, "TEXT", ",", "level", " ");
        StringUtils.appendColumn(builder, "TEXT", ",", "level_id", " ");
        StringUtils.appendColumn(builder, "TEXT", ",", "branch", " ");
        StringUtils.appendColumn(builder, "TEXT", ",", "self_subscribe", " ");
        StringUtils.appendColumn(builder, "BOOLEAN DEFAULT 0", ",", "ooi_id", " ");
        StringUtils.appendColumn(builder, "TEXT", ",", "tags", " ");
        StringUtils.appendColumn(builder, "TEXT", ",", "img_updated", " ");
        StringUtils.appendColumn(builder, "TEXT", ",", "publish", " ");
        // The DEFAULT 'N' written here applies to publish; statusonline takes plain TEXT from
        // finishColumn.
        StringUtils.appendColumn(builder, "TEXT DEFAULT 'N'", ",", "statusonline", " ");
        createSql = StringUtils.finishColumn(builder, "TEXT", ");");
    }
}
