/*
 * Maps each content URI under AUTHORITY to one SQLite table, or to the feeds-card join, with a
 * UriMatcher, and runs queries and writes on CardDbHelper's database. A write that changes rows
 * notifies observers of its URI, and each query registers for those notifications, so open cursors
 * refresh after writes made through this provider. applyBatch wraps the base class's per-operation
 * dispatch in one database transaction.
 */
package com.synera.cards.client.providers;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.synera.cards.client.utils.CardDbHelper;
import com.synera.cards.client.utils.TableNames;

import java.util.ArrayList;

/**
 * Serves the tables of "card.db" (CardDbHelper) under the authority com.synera.cards.megold.
 * Each URI names one table; inserts replace a row with the same key.
 */
public class CardProvider extends ContentProvider {

    public static final String AUTHORITY = "com.synera.cards.megold";
    private static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * OWNED_CARDS_URI and CARD_URI are the same URI as cardsUri, CARDS_URI is cardsOnlineUri,
     * FEED_URI and ONLINE_FEED_URI are feedsUri, and IMAGE_URI is imagesUri.
     */
    public static final Uri cardsUri = Uri.withAppendedPath(BASE_URI, TableNames.cardTable);
    public static final Uri OWNED_CARDS_URI = cardsUri;
    public static final Uri CARD_URI = cardsUri;
    public static final Uri cardsOnlineUri = Uri.withAppendedPath(BASE_URI, TableNames.cardsOnlineTable);
    public static final Uri CARDS_URI = cardsOnlineUri;
    public static final Uri categoriesUri = Uri.withAppendedPath(BASE_URI, "categories");
    public static final Uri feedsUri = Uri.withAppendedPath(BASE_URI, CardDbHelper.FEEDS_TABLE);
    public static final Uri FEED_URI = feedsUri;
    public static final Uri ONLINE_FEED_URI = feedsUri;
    public static final Uri commentFeedsUri = Uri.withAppendedPath(BASE_URI, CardDbHelper.FEEDS_COMMENT_TABLE);
    public static final Uri couponFeedsUri = Uri.withAppendedPath(BASE_URI, CardDbHelper.FEEDS_COUPON_TABLE);
    public static final Uri feedsJoinUri = Uri.withAppendedPath(BASE_URI, "feeds_card");
    public static final Uri imagesUri = Uri.withAppendedPath(BASE_URI, "image");
    public static final Uri IMAGE_URI = imagesUri;
    public static final Uri tmpImageUri = Uri.withAppendedPath(BASE_URI, "tmp_image");
    public static final Uri postCommentUri = Uri.withAppendedPath(BASE_URI, "comment_feed");
    public static final Uri newsUri = Uri.withAppendedPath(BASE_URI, TableNames.newsTable);
    public static final Uri msgsUri = Uri.withAppendedPath(BASE_URI, TableNames.cardsMsgTable);

    /**
     * This is passed as the table argument of SQLiteDatabase.query, so a projection column found
     * in both tables, such as card_id, must be qualified.
     */
    private static final String FEEDS_JOIN_TABLE = "feeds JOIN card ON feeds.card_id = card.card_id";
    private static final int FEEDS_JOIN = 1;
    /**
     * Each entry's index plus 10 is its match code. The matcher and tableFor both read this one
     * array, which keeps the two mappings in step.
     */
    private static final String[] TABLES = {
            TableNames.cardTable, TableNames.cardsOnlineTable, "categories",
            CardDbHelper.FEEDS_TABLE, CardDbHelper.FEEDS_COMMENT_TABLE, CardDbHelper.FEEDS_COUPON_TABLE,
            "image", "tmp_image", "comment_feed", TableNames.newsTable, TableNames.cardsMsgTable};
    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The join path gets code 1 and each table path gets its index plus 10. For example,
        // "categories" is third in TABLES and gets 12.
        matcher.addURI(AUTHORITY, "feeds_card", FEEDS_JOIN);
        for (int i = 0; i < TABLES.length; i++) {
            matcher.addURI(AUTHORITY, TABLES[i], 10 + i);
        }
    }

    private CardDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = CardDbHelper.getInstance(getContext());
        return true;
    }

    /**
     * Code 1 gives the join. Code 10+i gives TABLES[i], so .../categories (12) gives TABLES[2]. An
     * unregistered path gives NO_MATCH (-1), which is below 10 and throws
     * IllegalArgumentException.
     */
    private String tableFor(Uri uri) {
        int match = matcher.match(uri);
        if (match == FEEDS_JOIN) {
            return FEEDS_JOIN_TABLE;
        }
        if (match < 10) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return TABLES[match - 10];
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = tableFor(uri);
        Cursor cursor = dbHelper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
        // The joined feed rows change with the feeds table.
        cursor.setNotificationUri(getContext().getContentResolver(), matcher.match(uri) == FEEDS_JOIN ? feedsUri : uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Builds a directory MIME type from the last path segment, such as
        // vnd.android.cursor.dir/vnd.<AUTHORITY>.categories. No matching is done here, so even an
        // unknown URI gets a type.
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + uri.getLastPathSegment();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // CONFLICT_REPLACE deletes any row that clashes on a unique or primary key and then
        // inserts, so re-inserting a server record overwrites the cached copy.
        long id = dbHelper.getWritableDatabase().insertWithOnConflict(tableFor(uri), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // SQLite reports a failed insert as -1. The method then returns null and sends no
        // notification.
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = dbHelper.getWritableDatabase().update(tableFor(uri), values, selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = dbHelper.getWritableDatabase().delete(tableFor(uri), selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * Applies the operations in one transaction.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // The base applyBatch routes each operation through this provider's insert, update and
        // delete, which work on dbHelper's writable database inside this transaction.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            // This line runs only when every operation succeeded. An exception skips it, so
            // endTransaction rolls back the whole batch before the exception propagates.
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }
}
