/*
 * Builds the SQLite CREATE TABLE statement for the news table once, when the class loads, from the
 * table name and the static type strings.
 */
package com.synera.cards.client.utils;

import helpers.StringUtils;

public class NewsTable {
    /**
     * These fields sit above the static block because Java runs static initializers in textual
     * order; below it, they would still be null when the block reads them. Changing them later
     * does not alter createSql.
     */
    private static String nameType = "TEXT";
    private static String createdType = "TEXT";
    private static String imgPathType = "INTEGER";
    private static String linkType = "TEXT";
    private static String newsIdType = "TEXT";
    private static String sizeType = "TEXT";
    private static String typeType = "TEXT";
    private static String finalColumnType = "TEXT";

    public static final String createSql;

    static {
        StringBuilder builder = StringUtils.startBuilder("CREATE TABLE ");
        // A call's type string comes before its column name, so card_id takes nameType from the
        // next call and type takes finalColumnType.
        StringUtils.appendColumn(builder, TableNames.newsTable, "(", "card_id", " ");
        StringUtils.appendColumn(builder, nameType, " ,", "card_name", " ");
        StringUtils.appendColumn(builder, createdType, " ,", "created", " ");
        StringUtils.appendColumn(builder, imgPathType, " ,", "img_path", " ");
        StringUtils.appendColumn(builder, linkType, " ,", "link", " ");
        StringUtils.appendColumn(builder, newsIdType, " ,", "news_id", " ");
        StringUtils.appendColumn(builder, sizeType, " ,", "size", " ");
        StringUtils.appendColumn(builder, typeType, " ,", "type", " ");
        createSql = StringUtils.finishColumn(builder, finalColumnType, ");");
    }
}
