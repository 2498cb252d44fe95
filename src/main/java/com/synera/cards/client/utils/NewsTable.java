package com.synera.cards.client.utils;

/**
 * Each field types the column named in the call before the one it is passed to: imgPathType
 * (INTEGER) lands on created.
 */
public class NewsTable {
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
        StringBuilder builder = AppLog.StringUtils.startBuilder("CREATE TABLE ");
        AppLog.StringUtils.appendColumn(builder, TableNames.newsTable, "(", "card_id", " ");
        AppLog.StringUtils.appendColumn(builder, nameType, " ,", "card_name", " ");
        AppLog.StringUtils.appendColumn(builder, createdType, " ,", "created", " ");
        AppLog.StringUtils.appendColumn(builder, imgPathType, " ,", "img_path", " ");
        AppLog.StringUtils.appendColumn(builder, linkType, " ,", "link", " ");
        AppLog.StringUtils.appendColumn(builder, newsIdType, " ,", "news_id", " ");
        AppLog.StringUtils.appendColumn(builder, sizeType, " ,", "size", " ");
        AppLog.StringUtils.appendColumn(builder, typeType, " ,", "type", " ");
        // finalColumnType types the last column, type.
        createSql = AppLog.StringUtils.finishColumn(builder, finalColumnType, ");");
    }
}
