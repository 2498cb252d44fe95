/*
 * Keeps the image rows of one card, and a few fields of its card row, in step through the
 * ContentResolver on CardProvider's image and card URIs. Every filter is bound to the cardId given
 * at construction. Removing an image does not delete it at once: removeImage marks the row "DA" or
 * "DU" and closes the gap in img_order, and restoreAfterDelete can undo that mark. purgeMarked,
 * which getPendingImages and removeImage call first, deletes "DA" rows and turns "DU" into "D".
 * Edits of order or default move a status "N" to "U", and getPendingImages reports every row that
 * is not "N".
 */
package com.synera.cards.client.utils;

import helpers.StringUtils;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.synera.cards.client.providers.CardProvider;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * One instance works on one card; cardId is the value bound to every card_id LIKE filter below.
 */
public class CardImageStore {

    private Context context;
    private ContentResolver resolver;
    private String cardId;

    public CardImageStore(Context context, String cardId){
        this.context = context;
        this.cardId = cardId;
        resolver = context.getContentResolver();
    }
    /**
     * Shifts the order of images above minOrder (up to maxOrder, 0 for no upper bound) by delta
     */
    private void shiftImageOrders(int minOrder, int maxOrder, int delta){
        // All image rows of the card are read, whatever their status, and the range is tested in
        // Java: the lower bound is exclusive and the upper inclusive. Each matching row is updated
        // by its image_id. Example: orders 1,2,3,4 with minOrder 2, maxOrder 0 and delta -1 become
        // 1,2,2,3, and the row at 2 itself is left alone.
        Cursor cursorUpd = resolver.query(CardProvider.imagesUri,
                new String[] {"image_id", "img_url", "img_order", "status"},
                "card_id like ? ",
                new String[] {cardId}, null);
        while (cursorUpd!=null && cursorUpd.moveToNext()) {
            String id = cursorUpd.getString(cursorUpd.getColumnIndex("image_id"));
            String status = cursorUpd.getString(cursorUpd.getColumnIndex("status"));
            int imgOrder = cursorUpd.getInt(cursorUpd.getColumnIndex("img_order"));
            if (imgOrder>minOrder && (maxOrder == 0 || imgOrder <= maxOrder)) {
                ContentValues values = new ContentValues();
                // Only a row still "N" moves to "U"; other statuses such as "A" or the deletion
                // marks stay as they are.
                if (status.contentEquals("N"))
                    values.put("status", "U");
                values.put("img_order", imgOrder+delta);
                resolver.update(CardProvider.imagesUri,
                        values,
                        "image_id like ?",
                        new String[] {id});
            }
        }
        if (cursorUpd!=null)
            cursorUpd.close();
    }

    /**
     * Deletes the card's rows marked "DA" outright and turns rows marked "DU" into "D", which
     * getPendingImages still reports. After this call no row of the card has a two-letter D
     * status, so restoreAfterDelete then finds nothing to restore.
     */
    public void purgeMarked(){
        resolver.delete(CardProvider.imagesUri,
                " card_id like ? and status like 'DA'",
                new String[] {cardId});

        ContentValues values = new ContentValues();
        values.put("status", "D");
        resolver.update(CardProvider.imagesUri,
                values,
                " card_id like ? and status like 'DU'",
                new String[] {cardId});
    }
    /**
     * Returns the card's images that still have to be synced, after purging the ones marked for removal
     */
    public Collection<Map> getPendingImages(){
        // Purging first means rows marked "DA" never reach the result and "DU" rows appear as
        // plain "D".
        purgeMarked();
        // Rows with status "N" are left out; the rest come back in ascending local_id order.
        Cursor cursor = resolver.query(CardProvider.imagesUri,
                new String[]{"status",
                        "fid",
                        "local_id",
                        "img_order",
                        "defaultOrder",
                        "img_url"},
                "card_id like ? and status <> 'N'",
                new String[]{cardId},
                "local_id asc");

        Collection<Map> images = new ArrayList<>();
        while (cursor!=null && cursor.moveToNext()){
            String status = cursor.getString(cursor.getColumnIndex("status"));
            String fid = cursor.getString(cursor.getColumnIndex("fid"));
            String localNo = cursor.getString(cursor.getColumnIndex("local_id"));
            String order = cursor.getString(cursor.getColumnIndex("img_order"));
            String defaultOrder = cursor.getString(cursor.getColumnIndex("defaultOrder"));
            String imgUrl = cursor.getString(cursor.getColumnIndex("img_url"));
            // For a "D" row the order and default fields are reported as "0", and fid is passed
            // through StringUtils.concat with "-", so the entry carries the deleted image's id in
            // that form instead of a position.
            if (status.contentEquals("D")) {
                order = "0";
                defaultOrder = "0";
                fid = StringUtils.concat("-", fid);
            }
            // Each entry is a fresh map with the same six keys, holding the column values as
            // strings.
            Map<String, String> imageInfo = new HashMap<>();
            imageInfo.put("status", status);
            imageInfo.put("fid", fid);
            imageInfo.put("local_id", localNo);
            imageInfo.put("img_order", order);
            imageInfo.put("defaultOrder", defaultOrder);
            // Only local paths are reported: a value beginning with "http" is replaced by null,
            // while a cache file path from addImage is kept as it is.
            if (!imgUrl.startsWith("http"))
                imageInfo.put("img_url", imgUrl);
            else
                imageInfo.put("img_url", null);
            images.add(imageInfo);
        }
        if (cursor!=null)
            cursor.close();
        return images;
    }
    /**
     * Deletes a temporary card locally, otherwise flags the card as deleted
     */
    public void removeCard(){
        // cardId must be at least three characters long, or substring throws
        // StringIndexOutOfBoundsException. An id starting with "TMP" has its image rows and then
        // its card row deleted; any other id keeps all rows and only gets flag "D" and a new
        // changed time.
        if (cardId.substring(0, 3).contentEquals("TMP")){
            context.getContentResolver().delete(CardProvider.imagesUri,
                    " card_id like ?",
                    new String[]{cardId});

            context.getContentResolver().delete(CardProvider.cardsUri,
                    " card_id like ?",
                    new String[] {cardId});
        } else {
            ContentValues cv = new ContentValues();
            // changed is the current Unix time in seconds, narrowed to int.
            int timeId = (int) (System.currentTimeMillis() / 1000);
            cv.put("flag", "D");
            cv.put("changed", timeId);
            context.getContentResolver().update(CardProvider.cardsUri,
                    cv,
                    "card_id like ?",
                    new String[] {cardId});
        }
    }

    /**
     * Restores an image marked for deletion and moves the following images back behind it
     */
    public void restoreAfterDelete(){
        // 'D_' matches two-letter statuses starting with D, such as the "DA" or "DU" left by
        // removeImage before a purge; only the first row the cursor returns is restored.
        Cursor cursorSel = resolver.query(CardProvider.imagesUri,
                new String[]{"img_order", "status", "local_id"},
                "card_id like ? and status like 'D_'",
                new String[]{cardId},
                null);
        if (cursorSel!=null && cursorSel.moveToNext()) {
            int order = cursorSel.getInt(0);
            String status = cursorSel.getString(1);
            int localNo = cursorSel.getInt(2);
            // A row at order 0 is left marked. Otherwise the other rows at or above its position
            // move up by one, undoing the shift removeImage made. Example: removing order 2 of
            // 1,2,3 leaves the marked row at 2 and the last row also at 2; restoring lifts that
            // last row to 3 and the restored row keeps 2.
            if (order > 0){
                CardDbHelper dbHelper = CardDbHelper.getInstance(context);
                // This step runs as raw SQL straight on the database from CardDbHelper instead of
                // through the resolver; only cardId is bound, localNo and order are ints appended
                // to the text.
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                String updateStatement = StringUtils.newBuilder("UPDATE image\nSET img_order = img_order + 1\nWHERE card_id LIKE ?")
                        .append(" and local_id <> ").append(localNo).append(" and img_order >= ").append(order).toString();
                db.execSQL(updateStatement, new Object[]{cardId});
                // the status before deletion is kept as the second letter
                status = String.valueOf(status.charAt(1));
                // Example: "DU" becomes "U" and "DA" becomes "A".
                ContentValues values = new ContentValues();
                values.put("status", status);
                resolver.update(CardProvider.imagesUri,
                        values,
                        "card_id like ? and local_id = ?",
                        new String[] {cardId, String.valueOf(localNo)});
            }
        }
        if (cursorSel!=null)
            cursorSel.close();
    }
    /**
     * Writes the given string into thumb_id of the card row; setDefaultImage passes either a local
     * file path or a server-relative path.
     */
    private void setThumbnail(String imageUrl) {
        ContentValues values = new ContentValues();
        values.put("thumb_id", imageUrl);
        resolver.update(CardProvider.cardsUri,
                values,
                " card_id like ? ",
                new String[] {cardId});
    }
    /**
     * Check if there are any unsynced changes in there
     */
    public boolean hasPendingUpload(){
        boolean pendingUpload = false;
        // Only a first card row whose status is exactly "U" gives true; no row or a null cursor
        // gives false.
        Cursor cursor = resolver.query(CardProvider.cardsUri,
                    new String[]{"status"},
                    "card_id like ?",
                    new String[] {cardId},
                    null);
        if (cursor!=null && cursor.moveToFirst())
            pendingUpload = cursor.getString(0).contentEquals("U");
        if (cursor!=null)
            cursor.close();
        return pendingUpload;
    }

    /**
     * Works in two passes: first every row of the card with defaultOrder 1 is cleared to 0, then
     * the row with the given local_id gets 1 and its image becomes the card thumbnail; a row still
     * "N" turns "U" in either pass. If no row has that local_id, as with 0 from removeImage when
     * nothing is left, the card ends with no default and its thumbnail unchanged.
     */
    public void setDefaultImage(int localNo) {
        Cursor cursorUpd = resolver.query(CardProvider.imagesUri,
                new String[] {"local_id", "status"},
                "card_id like ? and defaultOrder = 1",
                new String[] {cardId}, null);
        while (cursorUpd!=null && cursorUpd.moveToNext()) {
            String localNoUpd = cursorUpd.getString(cursorUpd.getColumnIndex("local_id"));
            String status = cursorUpd.getString(cursorUpd.getColumnIndex("status"));
            ContentValues values = new ContentValues();
            values.put("defaultOrder", 0);
            if (status.contentEquals("N"))
                values.put("status", "U");
            resolver.update(CardProvider.imagesUri,
                    values,
                    "card_id like ? and local_id like ?",
                    new String[]{cardId, String.valueOf(localNoUpd)});
        }
        if (cursorUpd!=null)
            cursorUpd.close();

        cursorUpd = resolver.query(CardProvider.imagesUri,
                new String[] {"local_id", "status", "img_url", "fid"},
                "card_id like ? and local_id like ?",
                new String[] {cardId, String.valueOf(localNo)}, null);
        if (cursorUpd!=null && cursorUpd.moveToNext()) {
            ContentValues values = new ContentValues();
            values.put("defaultOrder", 1);
            String imageUrl = cursorUpd.getString(cursorUpd.getColumnIndex("img_url"));
            // A local path is used as the thumbnail directly; for a remote image the thumbnail
            // becomes "client/getphotocardimg/<fid>/crop", built from the row's fid.
            if (!imageUrl.startsWith("http"))
                setThumbnail(imageUrl);
            else {
                String imgId = cursorUpd.getString(cursorUpd.getColumnIndex("fid"));
                setThumbnail(StringUtils.newBuilder("client/getphotocardimg/").append(imgId).append("/crop").toString());
            }
            String status = cursorUpd.getString(cursorUpd.getColumnIndex("status"));
            if (status.contentEquals("N"))
                values.put("status", "U");
            resolver.update(CardProvider.imagesUri,
                    values,
                    "card_id like ? and local_id like ?",
                    new String[] {cardId, String.valueOf(localNo)});
        }
        if (cursorUpd!=null)
            cursorUpd.close();
    }

    /**
     * Sets img_order on rows whose image_id matches the fid argument; unlike shiftImageOrders it
     * neither limits the update to this card nor changes status, and no other row is moved to make
     * room.
     */
    public void setImageOrder(String fid, int order) {
        ContentValues values = new ContentValues();
        values.put("img_order", order);
        resolver.update(CardProvider.imagesUri,
                values,
                "image_id like ?",
                new String[] {fid});

    }

    /**
     * purgeMarked runs first, so earlier marks are settled and, after this call, the row removed
     * here is the only one restoreAfterDelete can bring back.
     */
    public void removeImage(int localNo) {
        purgeMarked();
        Cursor cursor = resolver.query(CardProvider.imagesUri,
                new String[] {"fid"},
                "card_id like ? and local_id like ?",
                new String[] {cardId, String.valueOf(localNo)},
                "img_order desc");
        // A missing row or an fid of "0" leads to the "DA" mark, which purgeMarked later deletes;
        // any other fid leads to "DU", which purgeMarked turns into "D" so getPendingImages
        // reports it.
        if (cursor==null || !cursor.moveToNext() || cursor.getString(0).contentEquals("0")){
            Cursor cursorSel = resolver.query(CardProvider.imagesUri,
                    new String[]{"img_order"},
                    "card_id like ? and local_id like ?",
                    new String[]{cardId, String.valueOf(localNo)},
                    null);
            int order = 0;
            if (cursorSel!=null && cursorSel.moveToNext()) {
                order = cursorSel.getInt(0);
                ContentValues cv = new ContentValues();
                cv.put("status", "DA");
                resolver.update(CardProvider.imagesUri,
                        cv,
                        "card_id like ? and local_id like ?",
                        new String[]{cardId, String.valueOf(localNo)});
            }
            if (cursorSel!=null)
                cursorSel.close();
            // Rows above the removed position move down by one while the marked row keeps its
            // order, e.g. removing order 2 of 1,2,3,4 leaves 1, 2 (marked), 2, 3.
            shiftImageOrders(order, 0, -1);
        } else {
            Cursor cursorSel = resolver.query(CardProvider.imagesUri,
                    new String[]{"img_order", "fid"},
                    "card_id like ? and local_id like ?",
                    new String[]{cardId, String.valueOf(localNo)},
                    null);
            int order = 0;
            if (cursorSel!=null && cursorSel.moveToNext()) {
                order = cursorSel.getInt(0);
                ContentValues values = new ContentValues();
                values.put("status", "DU");
                resolver.update(CardProvider.imagesUri,
                        values,
                        "card_id like ? and local_id like ?",
                        new String[]{cardId, String.valueOf(localNo)});
            }
            if (cursorSel!=null)
                cursorSel.close();
            // Same shift as the other branch; the two branches differ only in the mark they write.
            shiftImageOrders(order, 0, -1);
        }
        if (cursor!=null)
            cursor.close();
        // pick a new default image when the removed one was the default
        int defaultLocalNo = 0;
        cursor = resolver.query(CardProvider.imagesUri,
                new String[] {"local_id"},
                "card_id like ? and defaultOrder = 1",
                new String[] {cardId}, null);
        if (cursor!=null && cursor.moveToNext())
            defaultLocalNo = cursor.getInt(0);
        if (cursor!=null)
            cursor.close();
        // A new default is chosen when the removed row held it or no row did: the non-deleted row
        // with the lowest img_order, or local_id 0 when none is left, which setDefaultImage then
        // matches to no row.
        if (defaultLocalNo == localNo || defaultLocalNo == 0) {
            cursor = resolver.query(CardProvider.imagesUri,
                    new String[] {"local_id"},
                    "card_id like ? and status NOT LIKE 'D%'",
                    new String[] {cardId}, "img_order asc");
            defaultLocalNo = 0;
            if (cursor!=null && cursor.moveToNext())
                defaultLocalNo = cursor.getInt(0);
            if (cursor!=null)
                cursor.close();

            setDefaultImage(defaultLocalNo);
        }
    }

    /**
     * Moves the file at imageUrl into the external cache directory and inserts a new image row for
     * it at the end of the order, with status "A" and defaultOrder 0. Returns 0 in every case and
     * inserts nothing when the move fails.
     */
    public int addImage(String imageUrl) {
        int imageOrder = 0;
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // The new position is one past the highest img_order among rows not marked deleted, so 1
        // when there are none; e.g. live orders 1 and 2 give 3.
        Cursor cursor = this.resolver.query(CardProvider.imagesUri, new String[] {"img_order"},
                "card_id like ? and status NOT LIKE 'D%'",
                new String[] {cardId}, "img_order desc");
        if (cursor!=null && cursor.moveToNext())
            imageOrder = cursor.getInt(0);
        if (cursor!=null)
            cursor.close();
        imageOrder += 1;

        int localNo = 0;
        // local_id is counted over all rows, deleted ones included, so a number is not reused
        // while its row exists; e.g. ids up to 5 give 6 and fid "<cardId>_6".
        cursor = this.resolver.query(CardProvider.imagesUri, new String[] {"local_id"},
                "card_id like ?",
                new String[] {cardId}, "local_id desc");
        if (cursor!=null && cursor.moveToNext())
            localNo = cursor.getInt(0);
        if (cursor!=null)
            cursor.close();

        localNo += 1;

        String imageId = null;
        try {
            // image_id is the MD5 of the UTF-8 bytes of imageUrl written as 32 lowercase hex
            // digits; if either checked exception occurs it is printed and image_id stays null.
            byte[] bytes = imageUrl.getBytes("UTF-8");
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            byte[] messageDigest = algorithm.digest(bytes);
            StringBuilder hexString = new StringBuilder(messageDigest.length * 2);
            for (byte b : messageDigest) {
                hexString.append(String.format("%02x", b & 0xFF));
            }
            imageId = hexString.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        values.put("image_id", imageId);
        values.put("card_id", cardId);
        values.put("img_order", imageOrder);
        values.put("local_id", localNo);
        values.put("status", "A");
        values.put("fid", cardId + "_" + localNo);
        values.put("defaultOrder", 0);
        String imgId = String.valueOf(localNo);
        // The target name is "<millis>-<cardId>#<localNo>.jpg" inside the external cache
        // directory.
        String filePath = context.getExternalCacheDir() + "/" + System.currentTimeMillis() + "-" + cardId + "#" + imgId + ".jpg";
        String success = "success:" + filePath;
        String old = "old:" + imageUrl;
        File oldFile = new File(imageUrl);
        File fileNew = new File(filePath);
        // the image file is moved into the cache directory
        if(fileNew.exists() || !oldFile.renameTo(fileNew)) {
            // An existing target or a failed rename clears filePath, and then no row is inserted
            // and no change is notified.
            filePath = null;
        }

        if (filePath!=null) {
            String ms = "success"+filePath;
            values.put("img_url", filePath);
            // Insert and notification go through the local resolver taken from context, which
            // shadows the field of the same name used by the queries above.
            resolver.insert(CardProvider.imagesUri, values);
            resolver.notifyChange(CardProvider.imagesUri, null);
        }

        return 0;
    }
}
