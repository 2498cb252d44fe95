/*
 * Talks to the helpdesk HTTP API and stores fetched messages in the local content provider.
 * fetchMessages calls request for the getmsg endpoint. request builds a form or multipart body,
 * adds the first account's token and a device uuid, posts it through HttpFetcher and parses the
 * reply into an ApiResponse. On success, the "result" array goes to saveMessages, which writes the
 * rows in one batch and returns the oldest timestamp, and then a broadcast announces the update.
 * request pairs REQUEST_PARAMS names with a values array by index.
 */
package com.synera.cards.client.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;

import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.megold.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

    /**
     * Only the first paramValues.length names are sent. fetchMessages passes one value (card_id)
     * or two (card_id and to), so from, lastupdate and limit go unused there.
     */
    public static final String[] REQUEST_PARAMS = new String[] {
        "card_id", // 0
        "to", // 1
        "from", // 2
        "lastupdate", // 3
        "limit" // 4
    };

    /**
     * Name list for a message post. request treats a name equal to "image" in any case as a local
     * file path and sends that file as a part, which happens only on the multipart postmsg
     * endpoint.
     */
    public static final String[] MESSAGE_FIELDS = new String[] {
        "card_id", // 0
        "msg", // 1
        "image" // 2
    };


    private Context context;
    /**
     * One HttpFetcher is created in the constructor and reused for every request.
     */
    private HttpFetcher httpClient;
    /**
     * Prefix for every endpoint: request concatenates serverUrl + endPoint with no separator, so
     * the base must end in "/" for "api/helpdesk/getmsg" to form a valid path.
     */
    private String serverUrl;

    public ApiClient(Context context, String serverUrl) {
        this.context = context;
        this.httpClient = new HttpFetcher();
        this.serverUrl = serverUrl;
    }

    /**
     * Reads the "token" user data of the first account whose type matches R.string.account_type.
     * Returns null when there is no such account or it has no token.
     */
    protected String getAuthToken() {
        String token = null;
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType(context.getResources().getString(R.string.account_type));
        if (accounts.length > 0) {
            Account account = accounts[0];
            token = accountManager.getUserData(account, "token");
        }
        return token;
    }

    /**
     * Builds the POST body and returns an ApiResponse whose success is true only when the reply's
     * "data" string parses as a JSON object. Only as many names as there are values are used, and
     * a null names or values array counts as zero parameters.
     */
    protected ApiResponse request (String endPoint, String[] paramNames, String[] paramValues) {
        // Every endpoint except checkinvalidapp gets token and uuid appended, but only when at
        // least one parameter is given; the zero-parameter branch below ignores this flag.
        Boolean addToken = ! endPoint.contentEquals("api/helpdesk/checkinvalidapp");
        // Only postmsg goes out as multipart, the one body type here that can carry a file part.
        Boolean isMultiPart = endPoint.contentEquals("api/helpdesk/postmsg");

        okhttp3.RequestBody requestBody = null;
        int paramCount = paramNames != null && paramValues != null ? paramValues.length : 0;
        String token;

        if (paramCount > 0 ) {
            if (isMultiPart) {
                okhttp3.MultipartBody.Builder builder = new okhttp3.MultipartBody.Builder();
                builder.setType(okhttp3.MultipartBody.FORM);

                for (int i = 0; i < paramCount; i ++) {
                    // In the multipart branch null values are skipped entirely, so their names are
                    // not sent.
                    if (paramValues[i] != null) {
                        if (paramNames[i].equalsIgnoreCase("image")) {
                            builder.addPart(
                                okhttp3.Headers.of("Content-Disposition", "form-data; name=\"image\""),
                                okhttp3.RequestBody.create(okhttp3.MediaType.parse("image/jpg"), new File(paramValues[i]))
                            );
                            builder.addPart(
                                okhttp3.MultipartBody.Part.createFormData("image", paramValues[i],
                                        okhttp3.RequestBody.create(okhttp3.MediaType.parse("image/jpg"), new File(paramValues[i])))
                            );
                        } else {
                            builder.addFormDataPart(paramNames[i], paramValues[i]);
                        }
                    }
                }
                // The uuid is added even when no token is found, and loadOrCreateUuid receives the
                // context on each call.
                if (addToken) {
                    if ((token = getAuthToken()) != null) {
                        builder.addFormDataPart("token", token);
                    }
                    builder.addFormDataPart("uuid", CardRepository.loadOrCreateUuid(context));
                }
                requestBody = builder.build();
            } else {
                okhttp3.FormBody.Builder builder = new okhttp3.FormBody.Builder();
                for (int i = 0; i < paramCount; i ++) {
                    String t = paramNames[i] + ";" + paramValues[i];
                    builder.add(paramNames[i], paramValues[i]);
                }
                if (addToken) {
                    if((token = getAuthToken()) != null){
                        builder.add("token", token);
                        String t = "token;" + token;
                    }
                    builder.add("uuid", CardRepository.loadOrCreateUuid(context));
                    String t = "uuid;" + CardRepository.loadOrCreateUuid(context);
                }
                requestBody = builder.build();
            }
        } else {
            // With no parameters, token (if any) and uuid are always sent, even for
            // checkinvalidapp, because addToken is not consulted here.
            okhttp3.FormBody.Builder builder = new okhttp3.FormBody.Builder();
            if( (token = getAuthToken()) != null){
                builder.add("token", token);
            }
            builder.add("uuid", CardRepository.loadOrCreateUuid(context));
            requestBody = builder.build();
        }

        ApiResponse apiResponse = new ApiResponse(this);
        // The reply text is read from the bundle's "data" key.
        Bundle b = httpClient.fetchToBundle(serverUrl + endPoint, requestBody);
        // success starts false and turns true only after JSON parsing succeeds, so a JSONException
        // leaves json null and success false.
        apiResponse.success = false;
        try {
            String data = b.getString("data");
            for (int i = 0; i < paramValues.length; i ++) {
                String t = paramNames[i] + "=" + paramValues[i];
            }

            apiResponse.json = new JSONObject(data);
            apiResponse.success = true;
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
        return apiResponse;
    }

    /**
     * Writes messages for card_id into CardProvider.msgsUri in one batch and returns the smallest
     * timestamp seen, or -1 when the array holds fewer than 10 items (empty included). With
     * removePrevious, all rows for the card are deleted first, outside the batch. A JSONException
     * from a missing field propagates before the batch is applied, after any delete has already
     * run.
     */
    protected long saveMessages (JSONArray messages, String card_id, boolean removePrevious)
            throws JSONException {
        JSONObject item;
        ContentResolver contentResolver = context.getContentResolver();
        if (removePrevious) {
            contentResolver.delete(CardProvider.msgsUri, "card_id LIKE ?", new String[]{card_id});
        }
        long lastTimestamp = -1;
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Walks the array from last to first. Each message becomes an update when a row with its
        // msg_id already exists, otherwise an insert, and status is always set to "A".
        for(int i = messages.length() - 1; i >= 0; i --) {
            ContentValues messageValues = new ContentValues();
            item = messages.getJSONObject(i);
            String msg_id = item.getString("msg_id");
            long timestamp = item.getLong("timestamp");

            String t = msg_id + ";" + timestamp + ";" + item.getString("msg");

            // Keeps the minimum timestamp, with -1 meaning unset, so the first item always
            // replaces it. For example, timestamps 50, 30, 40 in iteration order give 50, then 30,
            // then 30.
            lastTimestamp = lastTimestamp <= timestamp && lastTimestamp >= 0 ? lastTimestamp : timestamp;

            messageValues.put("card_id", card_id);
            messageValues.put("image", item.getString("image"));
            messageValues.put("msg", item.getString("msg"));
            messageValues.put("usertype", item.getString("user_type"));
            messageValues.put("username", item.getString("username"));
            messageValues.put("msg_id", msg_id);
            messageValues.put("status", "A");
            messageValues.put("timestamp", timestamp);

            // Existence is checked by a separate query per message before any batch operation
            // runs, so two entries with the same msg_id in one array both become inserts.
            Cursor cursor = contentResolver.query(CardProvider.msgsUri, new String[]{"msg_id"},
                    "msg_id LIKE ?", new String[]{msg_id}, null);
            if (cursor != null && cursor.getCount() > 0) {
                operations.add(ContentProviderOperation.newUpdate(CardProvider.msgsUri)
                        .withValues(messageValues)
                        .withSelection("msg_id LIKE ?", new String[]{msg_id})
                        .build());
                cursor.close();
                continue;
            }

            if (cursor != null){
                cursor.close();
            }
            operations.add(ContentProviderOperation.newInsert(CardProvider.msgsUri).withValues(messageValues).build());
        }

        // The batch targets the authority "com.synera.cards.megold". If it throws, the error is
        // printed, no change notification is sent, and the timestamp is still returned.
        try {
            contentResolver.applyBatch("com.synera.cards.megold", operations);
            contentResolver.notifyChange(CardProvider.msgsUri, null);

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        String t = String.valueOf(lastTimestamp);
        // For example, 12 messages whose earliest timestamp is 1000 return 1000, while 9 messages
        // return -1 whatever their timestamps.
        return messages.length() <  10 ? -1 : lastTimestamp;
    }

    /**
     * Fetches messages for cardId and saves them. Returns the saveMessages result, or -1 when the
     * request fails or the "result" array is missing or malformed.
     */
    public long fetchMessages (String cardId, long timestamp) {
        ApiResponse apiResponse;
        String t = String.valueOf(timestamp);
        // A negative timestamp sends only card_id. Zero or more also sends the timestamp under
        // "to", the second REQUEST_PARAMS name.
        if (timestamp < 0) {
            apiResponse = request(
                "api/helpdesk/getmsg",
                REQUEST_PARAMS,
                new String[] {
                    cardId
                }
            );
        } else {
            apiResponse = request(
                "api/helpdesk/getmsg",
                REQUEST_PARAMS,
                new String[] {
                    cardId,
                    String.valueOf(timestamp)
                }
            );
        }
        if (apiResponse.success) {
            long lastTimestamp = -1;
            try {
                // Existing rows for the card are cleared only when timestamp is not positive, so
                // -1 and 0 both clear, while 0 still sends "to"=0. The "updatehelpdesk" broadcast
                // is sent only if saving finished without a JSONException.
                lastTimestamp = saveMessages(
                    apiResponse.json.getJSONArray("result"),
                    cardId,
                        timestamp > 0 ? false : true
                );
                CardUtils.sendActionBroadcast(context, "updatehelpdesk", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return lastTimestamp;
        }
        return -1;
    }
}
