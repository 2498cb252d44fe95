/*
 * Loads a card's icon and attaches it to a notification that was already built. run picks a
 * density bucket and builds the icon URL, from the card's online row or, when there is none, from
 * the card id. It then asks Glide for a square bitmap, and NotificationIconTarget sets it as the
 * large icon and re-posts under the same id.
 */
package com.synera.cards.client.utils;

import helpers.StringUtils;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;

import com.synera.cards.client.providers.CardProvider;

final class NotificationIconLoader implements Runnable {
    final Context context;
    final String cardId;
    final int notificationId;
    final NotificationManager notificationManager;
    final NotificationCompat.Builder notificationBuilder;

    NotificationIconLoader(Context context, String cardId, int notificationId,
                           NotificationManager notificationManager,
                           NotificationCompat.Builder notificationBuilder)
    {
        super();
        this.context = context;
        this.cardId = cardId;
        this.notificationId = notificationId;
        this.notificationManager = notificationManager;
        this.notificationBuilder = notificationBuilder;
    }
    @Override
    public void run() {
        // Maps screen density to a bucket from 1 to 4: 3.5 gives 4, 2.625 gives 3, 1.5 gives 2,
        // and 1.0 or less gives 1.
        int density;
        float currentDensity = context.getResources().getDisplayMetrics().density;
        if (currentDensity > 3) {
            density = 4;
        } else if (currentDensity > 2) {
            density = 3;
        } else if (currentDensity > 1) {
            density = 2;
        } else {
            density = 1 ;
        }

        String queryIcon;
        // _id is matched with LIKE against cardId, and only the first row is used.
        Cursor cursor = context.getContentResolver().query(CardProvider.cardsOnlineUri, new String[] {"image","img_updated","level","level_id"}, "_id like ?", new String[] {cardId}, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Every "full" in the stored image path becomes "icon", followed by the bucket and
            // img_updated. For example, path /img/full with bucket 3 and img_updated 42 gives
            // hostUrl + "/img/icon/3/42".
            queryIcon = ServerUrls.hostUrl+cursor.getString(0).replace("full","icon")+"/"+density+"/"+cursor.getString(1);
            String level = cursor.getString(2);
            String levelId = cursor.getString(3);
            // The level query is added only when level is non-empty, but it carries level_id as
            // its value.
            queryIcon = (level != null && !level.isEmpty()) ? StringUtils.appendQuery(queryIcon, "?level=", levelId) : queryIcon;
            cursor.close();
        }else{
            if (cursor != null) {
                cursor.close();
            }
            // Fallback URL built from the card id with every "OL" removed, under baseUrl instead
            // of hostUrl.
            queryIcon = ServerUrls.baseUrl+"client/getcardimg/"+cardId.replace("OL","")+"/icon/"+density+"/";
        }
        final NotificationCompat.Builder notiBuilder = notificationBuilder;
        final NotificationManager notiManager = notificationManager;
        final int notiId = notificationId;
        // 64 dp in pixels (density 2.0 gives 128), so the bitmap is decoded at icon size.
        int size = Math.round(64 * context.getResources().getDisplayMetrics().density);
        GlideRequest<Bitmap> requestBuilder = ((GlideRequests) com.bumptech.glide.Glide.with(context.getApplicationContext())).asBitmap().load(queryIcon);
        requestBuilder.override(size, size);
        requestBuilder.into(new NotificationIconTarget(notiBuilder, notiManager, notiId));
    }
}
