/*
 * Pushes one card's local edits, mainly its pending image changes, to the server, then moves the
 * local card and image rows to the id the server returns. The context and cardId given to the
 * constructor drive every content-provider query. syncCard is the entry point and calls the
 * helpers in a fixed order: read pending images, drop rows marked DU, post a multipart form, and
 * only on a well-formed reply delete local image files and rewrite card_id, status, fid and
 * img_url locally.
 */
package com.synera.cards.client.utils;

import helpers.StringUtils;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.megold.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CardSyncer {

    private Context context;
    private HttpFetcher httpClient;
    private String baseUrl;
    private String cardId;

    /**
     * Form field names, index-aligned with the paramValues array that syncCard builds: slot i is
     * sent under paramNames[i], so reordering either side sends values under the wrong names.
     * "title" carries the card's name column and "tags" its category. "imagefile[]" is expanded
     * into separate file parts instead of being sent as text.
     */
    public static final String[] paramNames = new String[]{"title", "tags", "nid", "fid",
            "imageId", "order", "defaultOrder", "createDate", "changeDate", "uniqueId",
            "imagefile[]"};


    public CardSyncer(Context context, String baseUrl, String cardId) {
        this.context = context;
        httpClient = new HttpFetcher();
        this.baseUrl = baseUrl;
        this.cardId = cardId;
    }

    /**
     * Deletes the file behind each of this card's image rows whose img_url does not start with
     * "http", treating such values as local paths. Remote URLs and null entries are skipped. The
     * match uses LIKE, so % or _ in cardId act as wildcards.
     */
    private void deleteLocalImages() {
        Cursor cur = context.getContentResolver().query(CardProvider.imagesUri, new
                String[]{"img_url"}," card_id like ? ",new String[]{cardId},null);
        while (cur!=null && cur.moveToNext()) {
            String url = cur.getString(0);
            if (url != null && !url.startsWith("http"))
                CardUtils.deleteFile(url);
        }
        if (cur != null) cur.close();
    }

    /**
     * Returns the "token" user data of the first account of the app's account type. Returns null
     * when there is no such account or it stores no token.
     */
    protected String getToken() {
        AccountManager am = AccountManager.get(context);
        Account[] accounts
                = am.getAccountsByType(context.getResources().getString(R.string.account_type));
        String token = null;
        if (accounts.length > 0) {
            token = am.getUserData(accounts[0], "token");
        }
        return token;
    }

    /**
     * Returns the device id kept by CardRepository, which creates it on first use.
     */
    protected String getUuid(){
        String uuid = CardRepository.loadOrCreateUuid(context);
        String endMessage = "end:" + uuid;
        return uuid;
    }

    /**
     * Reads one column of this card's row through the provider. Returns the first matching row's
     * value, or null when no row matches or the value is NULL. The cursor is closed on every path.
     */
    protected String getCardColumn(String column) {
        Cursor cur = context.getContentResolver().query(CardProvider.cardsUri, new String[]{column}, "card_id LIKE ?", new String[]{cardId}, null);
        String value = null;
        if (cur != null && cur.moveToNext()) {
            value = cur.getString(cur.getColumnIndex(column));
        }
        if (cur != null) cur.close();
        return value;
    }

    /**
     * Runs one sync and returns a Bundle whose "status" tells whether it succeeded; on success it
     * also holds "cardid", "fids", "orders" and "version" from the server. Having nothing to send
     * counts as success without a network call. A failure after the reply was parsed leaves the
     * earlier database changes in place, because nothing is rolled back.
     */
    public Bundle syncCard() {
        Bundle params;
        ContentResolver cr = context.getContentResolver();
        String[] paramValues;
        CardImageStore imageStore = new CardImageStore(context, cardId);
        Collection<Map> images = imageStore.getPendingImages();
        // When nothing is pending, paramValues stays null, and that skips the request entirely.
        if(images.size()<1 && !imageStore.hasPendingUpload()){
            paramValues = null;
        }else{
            ArrayList<String> fids = new ArrayList<String>();
            ArrayList<String> ids = new ArrayList<String>();
            ArrayList<String> orders = new ArrayList<String>();
            ArrayList<String> defaultOrders = new ArrayList<String>();
            ArrayList<String> uploadedImg = new ArrayList<String>();
            for (Map row : images) {
                fids.add((String) row.get("fid"));
                // Each image id is its local_id with its status appended: local_id "12" and status
                // "D" give "12D". A null part becomes the text "null".
                ids.add((String)row.get("local_id") + (String)row.get("status"));
                orders.add((String)row.get("img_order"));
                defaultOrders.add((String)row.get("defaultOrder"));
                // Only rows with an img_url feed the imagefile[] field, so that list can be
                // shorter than the others.
                if(row.get("img_url")!=null){
                    uploadedImg.add((String)row.get("img_url"));
                }
            }
            String title = getCardColumn("name");
            String category = getCardColumn("category");
            // temporary cards have no server id yet
            String nid = cardId.startsWith("TMP") ? "" : cardId;
            // Lists are joined with commas: fids ["5","7"] become "5,7".
            String fidList = CardUtils.join(",", fids.toArray(new String[fids.size()]));
            String idList = CardUtils.join(",", ids.toArray(new String[ids.size()]));
            String orderList = CardUtils.join(",", orders.toArray(new String[orders.size()]));
            String defaultOrderList = CardUtils.join(",", defaultOrders.toArray(new String[defaultOrders.size()]));
            String uploadedImgList = CardUtils.join(",", uploadedImg.toArray(new String[uploadedImg.size()]));
            // The order here must match paramNames. changeDate is the current time in whole
            // seconds: 1700000000123 ms divided by 1000 gives 1700000000.
            paramValues = new String[]{title, category, nid, fidList, idList, orderList, defaultOrderList,
                    getCardColumn("created"), String.valueOf(System.currentTimeMillis() / 1000L),
                    getCardColumn("unique_id"), uploadedImgList};
        }

        // Rows marked DU are removed before any request, whatever its outcome. They were already
        // read into images above, so their ids still travel in this sync.
        cr.delete(CardProvider.imagesUri," card_id like ? and status like 'DU'",new String[]{cardId});
        if(paramValues==null){
            params = new Bundle();
            params.putBoolean("status", true);
        }else {
            String url = baseUrl + "longdocard/longdocard_sync/post_android";
            String[] names = paramNames;
            Boolean withCredentials = true;
            okhttp3.RequestBody body;
            if (names != null && paramValues.length > 0) {
                int count = paramValues.length;
                okhttp3.MultipartBody.Builder form = new okhttp3.MultipartBody.Builder();
                form.setType(okhttp3.MultipartBody.FORM);
                for (int i = 0; i < count; i++) {
                    // Null values, such as a card column with no row, are left out of the form
                    // altogether.
                    if (paramValues[i] != null) {
                        StringUtils.concatIndex("param", i);
                        if (names[i].equalsIgnoreCase("image")) {
                            form.addPart(okhttp3.MultipartBody.Part.createFormData("image", paramValues[i],
                                    okhttp3.RequestBody.create(okhttp3.MediaType.parse("image/jpg"), new File(paramValues[i]))));
                        } else if (names[i].equalsIgnoreCase("imagefile[]")) {
                            // The length check skips an empty joined list. Each comma-separated
                            // path becomes its own part (imagefile0, imagefile1 and so on), named
                            // by the path and read from that file. For example, "a.jpg,b.jpg"
                            // yields two parts.
                            if (paramValues[i] != null && paramValues[i].length() > 1) {
                                String[] files = paramValues[i].split(",");
                                int fileIndex = 0;
                                for (String file : files) {
                                    String fileTag = fileIndex + ";" + file;
                                    form.addPart(okhttp3.MultipartBody.Part.createFormData("imagefile" + fileIndex, file,
                                            okhttp3.RequestBody.create(okhttp3.MediaType.parse("image/jpg"), new File(file))));
                                    fileIndex++;
                                }
                            }
                        } else {
                            form.addFormDataPart(names[i], paramValues[i]);
                        }
                    }
                }
                if (withCredentials) {
                    if (getToken() != null) form.addFormDataPart("token", getToken());
                    form.addFormDataPart("uuid", getUuid());
                    form.addFormDataPart("password", "token://" + getToken());
                    form.addFormDataPart("username", "uuid://" + getUuid());
                }
                body = form.build();
            } else {
                okhttp3.FormBody.Builder form = new okhttp3.FormBody.Builder();
                if (getToken() != null) {
                    form.add("password", StringUtils.startBuilder("token://").append(getToken()).toString());
                }
                form.add("username", StringUtils.startBuilder("uuid://").append(getUuid()).toString());
                body = form.build();
            }
            new okhttp3.FormBody.Builder();
            params = new Bundle();
            // The reply's data field must have four colon-separated parts: new card id, fids,
            // orders and version. "123:5,7:1,2:3" gives cardid "123", fids "5,7", orders "1,2" and
            // version "3". Any other part count, or no data, counts as failure.
            String data = httpClient.fetchToBundle(url, body).getString("data");
            if(data!=null){
                String[] result = data.split(":");
                if(result.length==4){
                    params.putString("cardid",result[0]);
                    params.putString("fids",result[1]);
                    params.putString("orders",result[2]);
                    params.putString("version",result[3]);
                    params.putBoolean("status", true);
                }else{
                    params.putBoolean("status", false);
                }
            }else{
                params.putBoolean("status", false);
            }
            if (params.getBoolean("status")) {
                try{
                    // Local files are deleted before img_url is overwritten below, because after
                    // that their paths are no longer stored.
                    deleteLocalImages();
                    String[] orders = params.getString("orders").split(",");
                    String[] fids = params.getString("fids").split(",");
                    ContentValues cv = new ContentValues();
                    cv.put("card_id", params.getString("cardid"));
                    // The card row moves from the old id, for example a TMP id, to the server's
                    // id.
                    cr.update(CardProvider.cardsUri, cv, " card_id like ? ", new String[]{cardId});

                    int ivw = orders.length;
                    // This delete and the next update still match on the old cardId, so they must
                    // run before the loop, which finds rows by the new id.
                    cr.delete(CardProvider.imagesUri, " card_id like ? and status like 'D'", new String[]{cardId});
                    cv.clear();
                    // cv keeps status N and the new card_id for the whole loop, so each per-image
                    // update also rewrites them.
                    cv.put("status", "N");
                    cv.put("card_id", params.getString("cardid"));
                    cr.update(CardProvider.imagesUri, cv, " card_id like ? ", new String[]{cardId});
                    // fids[i] pairs with orders[i]; if the server sends fewer fids than orders,
                    // the index fails and the catch reports failure. An empty orders string splits
                    // into one empty element, so the loop still runs once.
                    for (int i = 0; i < ivw; i++) {
                        // The URL points at the full image for this fid and carries the account
                        // token and device uuid as query parameters.
                        String img_url = ServerUrls.baseUrl+ "client/getphotocardimg/" + fids[i] + "/full?token=" + CardRepository.getAccountToken(context) + "&uuid=" + CardRepository.loadOrCreateUuid(context);
                        String imgTag = img_url + ";" + orders[i] + ";" + i;
                        cv.put("fid", fids[i]);
                        cv.put("img_url", img_url);
                        // image_id is removed on each pass so a value found for the previous fid
                        // is not written to this row when no row has this fid.
                        cv.remove("image_id");
                        // Copies image_id from the first row, of any card, that already has this
                        // fid.
                        Cursor imgCursor = cr.query(CardProvider.imagesUri, new String[]{"fid", "image_id"}, "fid like ?", new String[]{fids[i]}, null);
                        if (imgCursor != null && imgCursor.getCount() > 0) {
                            imgCursor.moveToFirst();
                            cv.put("image_id", imgCursor.getString(1));
                        }
                        if (imgCursor != null) imgCursor.close();
                        // Updates the row of the new card whose img_order equals orders[i].
                        cr.update(CardProvider.imagesUri, cv, " card_id like ? and img_order = ?", new String[]{params.getString("cardid"), orders[i]});
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                    params.putBoolean("status", false);
                }
            }
        }
        String message = cardId + " success";
        return params;
    }

}
