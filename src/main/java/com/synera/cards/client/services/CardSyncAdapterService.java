package com.synera.cards.client.services;

import android.accounts.Account;
import android.accounts.OperationCanceledException;
import android.app.Service;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;

import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.CardSyncer;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.megold.R;

import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Hosts the CardSyncAdapter for the sync framework. isSyncing keeps the adapter and the sync
 * tasks from running at the same time.
 */
public class CardSyncAdapterService extends Service {

    public static boolean isSyncing = false;
    private static CardSyncAdapter syncAdapter = null;
    private static final Object lock = new Object();

    @Override
    public IBinder onBind(Intent intent) {
        synchronized (lock) {
            if (syncAdapter == null) {
                syncAdapter = new CardSyncAdapter(getApplicationContext(), true);
            }
        }
        return syncAdapter.getSyncAdapterBinder();
    }

    /**
     * Uploads the photo cards changed on the device (status U), then syncs flags, cards and
     * categories and records the sync time, as SyncCardsTask does. Broadcasts the sync start, and
     * its finish or, without a network or when the cards could not be read, its error.
     */
    static void performSync(Context context, Account account, Bundle extras, String authority,
                            ContentProviderClient provider, SyncResult syncResult)
            throws OperationCanceledException {
        CardUtils.sendBroadcast(context, context.getString(R.string.mycards_action_sync_start));
        if (CardUtils.getNetworkType(context) == -1) {
            CardUtils.sendBroadcast(context, context.getString(R.string.mycards_action_sync_error));
            return;
        }
        ArrayList<String> photoCards = new ArrayList<String>();
        Cursor cursor = context.getContentResolver().query(CardProvider.cardsUri, new String[]{"card_id"},
                "card_id not like ? and status = ?", new String[]{"OL%", "U"}, null);
        while (cursor != null && cursor.moveToNext()) {
            photoCards.add(cursor.getString(0));
        }
        if (cursor != null) {
            cursor.close();
        }
        for (String cardId : photoCards) {
            if (!new CardSyncer(context, ServerUrls.baseUrl, cardId).syncCard().getBoolean("status")) {
                syncResult.stats.numIoExceptions++;
            }
        }

        CardRepository dataRepo = new CardRepository(context, ServerUrls.clientJsonUrl);
        dataRepo.syncFlags();
        boolean synced = dataRepo.syncCards();
        dataRepo.syncCategories("0");
        CardUtils.putLongPreference(context, "lastsync", System.currentTimeMillis());
        CardUtils.sendBroadcast(context, context.getString(synced
                ? R.string.mycards_action_sync_finish : R.string.mycards_action_sync_error));
    }

    /**
     * Shows the number of unread card feeds on the launcher icon.
     */
    public static void updateBadge(Context context) {
        int count = 0;
        Cursor cursor = context.getContentResolver().query(CardProvider.cardsUri,
                new String[]{"unread_feeds"}, null, null, null);
        while (cursor != null && cursor.moveToNext()) {
            count += cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        ShortcutBadger.applyCount(context, count);
    }
}
