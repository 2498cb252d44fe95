/*
 * Creates and migrates the SQLite database "card.db" at schema version 63. onCreate builds the
 * whole current schema in one pass, with some table definitions taken from CardTable,
 * CardsOnlineTable, NewsTable and CardMsgTable. onUpgrade applies cumulative steps gated only on
 * oldVersion, so an older database passes through every later step in file order. Several steps
 * also call CardUtils.setNewSync, and one removes this app's accounts and logs out of Facebook.
 * getInstance hands out one lazily created helper bound to the application context.
 */
package com.synera.cards.client.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.facebook.login.LoginManager;

public class CardDbHelper extends SQLiteOpenHelper {

    /**
     * These names are used in the CREATE statements and in some coupon migrations, but several
     * onUpgrade statements name feeds and feedscoupon literally, so renaming a table here alone
     * would not keep the two paths in step.
     */
    public static String FEEDS_TABLE="feeds";
    public static String FEEDS_COMMENT_TABLE="feedscomment";
    public static String FEEDS_COUPON_TABLE="feedscoupon";

    /**
     * Created on the first getInstance call and then kept in this static field; no shown code
     * resets it.
     */
    private static CardDbHelper instance;

    public static int MODE_FIRST = 1;
    public static int MODE_SECOND = 2;

    public static int cameraId;
    /**
     * SQLiteOpenHelper calls onCreate when "card.db" has no schema yet, and onUpgrade when the
     * stored version is below 63. Any new onUpgrade block needs this number raised, or it never
     * runs on existing installs.
     */
    public CardDbHelper(Context context){
        super(context, "card.db", null, 63);
        // Kept for onUpgrade, which needs a Context for CardUtils.setNewSync, AccountManager and
        // string resources.
        this.context=context;
    }

    /**
     * Wraps the application context rather than the caller's, so the static instance does not hold
     * a short-lived Activity. The Context passed on later calls is ignored once the instance
     * exists.
     */
    public static CardDbHelper getInstance(Context context)
    {
        if(instance == null) {
            instance = new CardDbHelper(context.getApplicationContext());
        }
        return instance;
    }
    private Context context;
    @Override
    public void onCreate(SQLiteDatabase db) {

        // onCreate writes the version 63 schema directly and runs none of the migrations, so every
        // column an onUpgrade block adds must also be present here, or new and upgraded installs
        // end up with different tables.
        db.execSQL(CardTable.createSql);

     // fid is UNIQUE as well as image_id being the primary key, so inserting a row whose fid
     // already exists fails even when its image_id is new.
     db.execSQL("CREATE TABLE image(image_id TEXT NOT NULL PRIMARY KEY,fid TEXT not null unique, img_url TEXT NOT NULL, img BLOB, card_id TEXT,local_id INTEGER, defaultOrder INTEGER, img_order INTEGER,status TEXT);");

        // This table already has the liked, commented, like_count, comment_count and mliked
        // columns that the blocks for versions 27 and 28 add to older databases.
        db.execSQL("CREATE TABLE "+FEEDS_TABLE+"(feed_id TEXT NOT NULL PRIMARY KEY, card_id TEXT, detail TEXT,expired INTEGER, created INTEGER,image TEXT,source_id TEXT ,link TEXT,pin INTEGER,image_url TEXT, status TEXT, type TEXT,readed INTEGER, liked BOOLEAN DEFAULT 0, commented BOOLEAN DEFAULT 0,like_count INTEGER DEFAULT 0, comment_count INTEGER DEFAULT 0, mliked INTEGER DEFAULT 0);");
        db.execSQL("CREATE TABLE "+FEEDS_COMMENT_TABLE+"(feed_id TEXT NOT NULL PRIMARY KEY, card_id TEXT, detail TEXT,expired INTEGER, created INTEGER,image TEXT,source_id TEXT, link TEXT,pin INTEGER,image_url TEXT, status TEXT, type TEXT,readed INTEGER);");
        // This table already has the columns that later blocks add to it: limit_no, limited,
        // useflag, begin_date, total, avaiable and updated. New rows get useflag 127, and total
        // and avaiable 1.
        db.execSQL("CREATE TABLE "+FEEDS_COUPON_TABLE+"(feed_id TEXT NOT NULL PRIMARY KEY, card_id TEXT, detail TEXT,expired INTEGER, created INTEGER,updated INTEGER, image TEXT,source_id TEXT, link TEXT,pin INTEGER,image_url TEXT, status TEXT, type TEXT,readed INTEGER,used INTEGER DEFAULT 0, limit_no  INTEGER default 0,limited BOOLEAN DEFAULT 0,useflag INTEGER default 127, begin_date INTEGER, total INTEGER default 1, avaiable default 1);");


        db.execSQL("CREATE TABLE categories(cat_id TEXT NOT NULL PRIMARY KEY,name TEXT,name_th TEXT, numcard INTEGER, numonline INTEGER)");
        db.execSQL(CardsOnlineTable.createSql);
        // AUTOINCREMENT keeps SQLite from reusing the _id of a deleted row.
        db.execSQL("CREATE TABLE tmp_image(_id INTEGER  PRIMARY KEY AUTOINCREMENT, img BLOB);");
        // Matches the result of the blocks for versions 29, 30, 48 and 49, which create
        // comment_feed and then add feed_id, uid and mdelete.
        db.execSQL("CREATE TABLE comment_feed(_id INTEGER NOT NULL PRIMARY KEY,created INTEGER,comment TEXT,name TEXT,image TEXT, feed_id TEXT, uid TEXT,mdelete BOOLEAN default 0);");
        db.execSQL(NewsTable.createSql);
        db.execSQL(CardMsgTable.createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each block runs when the stored version is at or below its threshold, so the blocks add
        // up: upgrading from 58 runs the 58, 59, 60 and 62 blocks in that order. newVersion is
        // never read. Thresholds skip some values, so a database at 52 runs the 53 block and one
        // at 61 runs the 62 block.
        if (oldVersion <=23) {
            db.execSQL(
                    "ALTER TABLE  cards_online ADD COLUMN ordering INTEGER Default 0;");
        }
        if (oldVersion <=24) {
            db.execSQL(
                    "ALTER TABLE  card ADD COLUMN ooi_id TEXT;");

            db.execSQL(
                    "ALTER TABLE  card ADD COLUMN tags TEXT;");

        }
        // Existing card rows get 0 for each column added this way, because SQLite fills added
        // columns with their DEFAULT.
        if (oldVersion <=25) {
            db.execSQL(
                    "ALTER TABLE  card ADD COLUMN has_point BOOLEAN DEFAULT 0;");

        }

        if (oldVersion <=26) {
            db.execSQL(
                    "ALTER TABLE  card ADD COLUMN has_offlinepoint BOOLEAN DEFAULT 0;");

        }
        if (oldVersion <=27) {
            db.execSQL(
                    "ALTER TABLE feeds  ADD COLUMN liked BOOLEAN DEFAULT 0;");
            db.execSQL(
                    "ALTER TABLE feeds  ADD COLUMN commented BOOLEAN DEFAULT 0;");
            db.execSQL(
                    "ALTER TABLE feeds  ADD COLUMN like_count INTEGER DEFAULT 0;");
            db.execSQL(
                    "ALTER TABLE feeds  ADD COLUMN comment_count INTEGER DEFAULT 0;");

        }
        if (oldVersion <=28) {

            db.execSQL(
                    "ALTER TABLE feeds  ADD COLUMN mliked INTEGER DEFAULT 0;");
        }

        if (oldVersion <=29) {
            // The blocks for versions 30, 48 and 49 alter this table, so this block has to come
            // before them.
            db.execSQL("CREATE TABLE comment_feed(_id INTEGER NOT NULL PRIMARY KEY,created INTEGER,comment TEXT,name TEXT,image TEXT);");
        }

        if (oldVersion <=30) {
            db.execSQL(
                    "ALTER TABLE comment_feed ADD COLUMN feed_id TEXT;");
        }
        if (oldVersion <=31) {
            db.execSQL(
                    "ALTER TABLE  card ADD COLUMN has_commentpost BOOLEAN DEFAULT 0;");
            // Most later blocks that add card columns end with this same call with true.
            CardUtils.setNewSync(context,true);
        }
        if (oldVersion <=32) {
            db.execSQL(
                    "ALTER TABLE  card ADD COLUMN nears INTEGER DEFAULT 0;");
        }
        if (oldVersion <=33) {
            db.execSQL(
                    "ALTER TABLE  card ADD COLUMN type_coupon INTEGER DEFAULT 0;");
            db.execSQL(
                    "ALTER TABLE  card ADD COLUMN type_point INTEGER DEFAULT 0;");
            CardUtils.setNewSync(context,true);
        }
        if (oldVersion <=34) {
            db.execSQL(
                    "ALTER TABLE  card ADD COLUMN noti INTEGER DEFAULT 0;");
            CardUtils.setNewSync(context, true);
        }
        if (oldVersion <=35) {
            db.execSQL(
                    "ALTER TABLE  card ADD COLUMN mnoti INTEGER DEFAULT 0;");
            CardUtils.setNewSync(context, true);
        }
        if (oldVersion <=36) {
            db.execSQL(
                    "ALTER TABLE  card ADD COLUMN hide INTEGER DEFAULT 0;");

            db.execSQL(
                    "ALTER TABLE  card ADD COLUMN mhide INTEGER DEFAULT 0;");
            CardUtils.setNewSync(context, true);
        }
        if (oldVersion <=37) {
            db.execSQL(
                    "ALTER TABLE  "+FEEDS_COUPON_TABLE+" ADD COLUMN limit_no INTEGER DEFAULT 0;");

            db.execSQL(
                    "ALTER TABLE  "+FEEDS_COUPON_TABLE+" ADD COLUMN limited BOOLEAN DEFAULT 0;");
        }
        if (oldVersion <=38) {
            db.execSQL(
                    "ALTER TABLE  "+FEEDS_COUPON_TABLE+" ADD COLUMN useflag INTEGER DEFAULT 127;");
        }
        if (oldVersion <=39) {
            // Remove every account of this app's type and log out of Facebook.
            AccountManager accountManager = AccountManager.get(context);
            // The accounts are matched by the type in the account_type string resource. This block
            // changes no schema, but it runs for any database at version 39 or earlier.
            Account[] accounts = accountManager.getAccountsByType(context.getResources().getString(com.synera.cards.megold.R.string.account_type));

            for (int i = 0; i < accounts.length; i++) {
                // With no callback and no handler, removal is only requested and the loop does not
                // wait for it to finish.
                accountManager.removeAccount(accounts[i], null, null);

            }
            // The Facebook logout runs even when no accounts matched.
            LoginManager.getInstance().logOut();
        }
        if (oldVersion <=40) {
            db.execSQL(
                    "ALTER TABLE  card ADD COLUMN sscreated INTEGER DEFAULT 0;");
            CardUtils.setNewSync(context,true);
        }

        if (oldVersion <=41) {
            db.execSQL(
                    "ALTER TABLE  "+FEEDS_COUPON_TABLE+" ADD COLUMN begin_date INTEGER DEFAULT 0;");
            CardUtils.setNewSync(context,true);
        }
        if (oldVersion <=42) {
            db.execSQL(
                    "ALTER TABLE  card ADD COLUMN has_self_redeem BOOLEAN DEFAULT 0;");
            CardUtils.setNewSync(context,true);
        }


        // Columns added without a DEFAULT, like these TEXT codes, hold NULL in existing rows.
        if (oldVersion <=43) {
            db.execSQL(
                    "ALTER TABLE  cards_online ADD COLUMN referer_code TEXT;");
            db.execSQL(
                    "ALTER TABLE  cards_online ADD COLUMN treferer_code TEXT;");
            db.execSQL(
                    "ALTER TABLE  cards_online ADD COLUMN plastic_code TEXT;");
            db.execSQL(
                    "ALTER TABLE  cards_online ADD COLUMN tplastic_code TEXT;");
        }

        if (oldVersion <=44) {
            db.execSQL(
                    "ALTER TABLE  card ADD COLUMN has_referer BOOLEAN DEFAULT 0;");
            db.execSQL(
                    "ALTER TABLE  card ADD COLUMN has_plastic BOOLEAN DEFAULT 0;");
            CardUtils.setNewSync(context,true);
        }

        if (oldVersion <=45) {
            db.execSQL(
                    "ALTER TABLE  cards_online ADD COLUMN plastic_card_img TEXT;");
        }

        if (oldVersion <=46) {
            db.execSQL(
                    "ALTER TABLE  cards_online ADD COLUMN level TEXT;");
            db.execSQL(
                    "ALTER TABLE  cards_online ADD COLUMN level_id TEXT;");
        }

        if (oldVersion <=47) {
            db.execSQL(
                    "ALTER TABLE  card  ADD COLUMN level_id TEXT;");

            db.execSQL(
                    "ALTER TABLE  card  ADD COLUMN img_update TEXT;");
            CardUtils.setNewSync(context,true);
        }

        if (oldVersion <=48) {
            db.execSQL(
                    "ALTER TABLE comment_feed  ADD COLUMN uid TEXT;");
        }

        if (oldVersion <=49) {
            db.execSQL(
                    "ALTER TABLE comment_feed  ADD COLUMN mdelete BOOLEAN DEFAULT 0;");
        }
        if (oldVersion <=50) {
            db.execSQL(
                    "ALTER TABLE cards_online  ADD COLUMN self_subscribe BOOLEAN DEFAULT 0;");
        }

        if (oldVersion <=51) {
            db.execSQL(
                    "ALTER TABLE  cards_online ADD COLUMN plastic_card_back_img TEXT;");
        }

        // Gated at 53, so databases at 52 and 53 both get branch on cards_online and on card.
        if (oldVersion <=53) {
            db.execSQL(
                    "ALTER TABLE  cards_online ADD COLUMN branch TEXT;");

            db.execSQL(
                    "ALTER TABLE  card ADD COLUMN branch TEXT;");



        }

        if (oldVersion <=55) {
            db.execSQL(
                    "ALTER TABLE  card ADD COLUMN has_credits BOOLEAN DEFAULT 0;");
            CardUtils.setNewSync(context,true);
        }

        if (oldVersion <=56) {
            // total and avaiable default to 1 here, which matches their defaults in onCreate.
            db.execSQL(
                    "ALTER TABLE feedscoupon  ADD COLUMN total INTEGER DEFAULT 1;");
            db.execSQL(
                    "ALTER TABLE feedscoupon  ADD COLUMN avaiable INTEGER DEFAULT 1;");
        }

        if (oldVersion <=57) {
            db.execSQL(
                    "ALTER TABLE feedscoupon  ADD COLUMN updated INTEGER DEFAULT 1;");

        }

        // has_shop and has_shop_buy (next block) go into both card and cards_online, so both
        // tables have to keep these columns.
        if (oldVersion <=58) {
            db.execSQL(
                    "ALTER TABLE  card ADD COLUMN has_shop BOOLEAN DEFAULT 0;");

            db.execSQL(
                    "ALTER TABLE  cards_online ADD COLUMN has_shop BOOLEAN DEFAULT 0;");
            CardUtils.setNewSync(context,true);
        }
        if (oldVersion <=59) {
            db.execSQL(
                    "ALTER TABLE  card ADD COLUMN has_shop_buy BOOLEAN DEFAULT 0;");

            db.execSQL(
                    "ALTER TABLE  cards_online ADD COLUMN has_shop_buy BOOLEAN DEFAULT 0;");
            CardUtils.setNewSync(context,true);
        }
        if (oldVersion <=60) {
            db.execSQL(
                    "ALTER TABLE  card ADD COLUMN menu_config STRING ;");

            CardUtils.setNewSync(context,true);
        }
        // This is the last step before version 63. A new schema change needs a block gated at 63
        // or above, a matching edit to onCreate and a higher version number.
        if (oldVersion <=62) {
            db.execSQL(
                    "ALTER TABLE  card ADD COLUMN unread_app_feeds INTEGER DEFAULT 0;");
            db.execSQL(
                    "ALTER TABLE  card ADD COLUMN unread_app_helpdesk INTEGER DEFAULT 0;");
        }
    }
}
